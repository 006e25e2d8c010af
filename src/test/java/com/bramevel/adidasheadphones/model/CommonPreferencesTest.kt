/*
 * Round-trips data through CommonPreferences on the Robolectric application's storage. A saved
 * current device must read back equal, with its name and address kept. A device stored in an older
 * JSON form under current_device_info in the default shared preferences must read back as a
 * BLEDevice whose id is its address. Music gesture actions are stored per device id, button and
 * gesture. A later feed for the same key replaces the earlier one, and an unknown device id gives
 * null.
 */
package com.bramevel.adidasheadphones.model

import org.robolectric.RuntimeEnvironment
import com.bramevel.adidasheadphones.service.spotify.GestureAction
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils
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
        // Nothing has been saved yet, so the current device must be null.
        assertNull(preferences.getCurrentDevice())
        val device = BLEDevice(BLEDevice.Type.KALLA, "my headset", BLEDevice.Color.P2, "id-1", "11:22")
        preferences.saveCurrentDevice(device)
        val read = preferences.getCurrentDevice()!!
        assertEquals(device, read)
        assertEquals("my headset" to "11:22", read.deviceName to read.address)
    }

    @Test
    fun currentDeviceInTheOldFormatIsMigratedAndSavedAgain() {
        // commit writes synchronously, so the old-format value is in place before getCurrentDevice
        // reads it.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .edit().putString("current_device_info", """{"type":"FREEMAN","name":"old","color":"DARK","address":"AA"}""").commit()
        // The old JSON has no id, and the expected device uses the address AA as both id and
        // address.
        val expected = BLEDevice(BLEDevice.Type.FREEMAN, "old", BLEDevice.Color.DARK, "AA", "AA")
        assertEquals(expected, preferences.getCurrentDevice())
        // A second CommonPreferences instance must also report AA as the device id.
        assertEquals("AA", CommonPreferences(RuntimeEnvironment.getApplication()).getCurrentDevice()!!.deviceId)
    }

    @Test
    fun musicActionsAreStoredPerButtonAndGesture() {
        val long = ABUtils.GestureType.LONG_PRESS
        preferences.feedMultipleSpotifyData("id-1", ABUtils.ABNumber.FIRST, long, GestureAction("Run", "spotify:playlist:1"))
        preferences.feedMultipleSpotifyData("id-1", ABUtils.ABNumber.SECOND, long, GestureAction("Calm", "spotify:album:2"))
        // Same device, button and gesture as the first feed, so spotify:playlist:3 replaces
        // spotify:playlist:1.
        preferences.feedMultipleSpotifyData("id-1", ABUtils.ABNumber.FIRST, long, GestureAction("Run fast", "spotify:playlist:3"))
        assertEquals("spotify:playlist:3", preferences.getMultipleSpotifyData("id-1", ABUtils.ABNumber.FIRST, long)?.uri)
        assertEquals("Calm", preferences.getMultipleSpotifyData("id-1", ABUtils.ABNumber.SECOND, long)?.name)
        assertNull(preferences.getMultipleSpotifyData("id-2", ABUtils.ABNumber.FIRST, long))

        // This form is keyed by device id and gesture only, with no button.
        preferences.feedSpotifyData("id-1", long, GestureAction("One", "spotify:artist:4"))
        assertEquals("spotify:artist:4", preferences.getSpotifyData("id-1", long)?.uri)
    }
}
