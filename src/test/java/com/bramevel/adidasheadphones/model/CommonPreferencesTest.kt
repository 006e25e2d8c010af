package com.bramevel.adidasheadphones.model

import org.robolectric.RuntimeEnvironment
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonPreferencesTest {
    private val preferences = CommonPreferences(RuntimeEnvironment.getApplication())

    @Test
    fun currentDeviceRoundTrips() {
        assertNull(preferences.getCurrentDevice())
        val device = BLEDevice(BLEDevice.Type.KALLA, "my headset", BLEDevice.Color.P2, "id-1", "11:22")
        preferences.saveCurrentDevice(device)
        val read = preferences.getCurrentDevice()!!
        assertEquals(device, read)
        assertEquals("my headset" to "11:22", read.deviceName to read.address)
    }

    @Test
    fun currentDeviceInTheOldFormatIsMigratedAndSavedAgain() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .edit().putString("current_device_info", """{"type":"FREEMAN","name":"old","color":"DARK","address":"AA"}""").commit()
        val expected = BLEDevice(BLEDevice.Type.FREEMAN, "old", BLEDevice.Color.DARK, "AA", "AA")
        assertEquals(expected, preferences.getCurrentDevice())
        assertEquals("AA", CommonPreferences(RuntimeEnvironment.getApplication()).getCurrentDevice()!!.deviceId)
    }
}
