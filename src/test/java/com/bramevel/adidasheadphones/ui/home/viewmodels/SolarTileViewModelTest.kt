/*
 * Runs SolarTileViewModel against BleHost's simulated headset through the shadowed GATT and device
 * classes. The headset starts advertising when the test instance is built, before the BLEService
 * is created and bound by hand in the @Before step. The test then connects the device and waits
 * for the tile's historic average. tearDown clears the ViewModelStore, stops the service's
 * connectivity and detaches the headset, so no headset or connection outlives its test.
 */
package com.bramevel.adidasheadphones.ui.home.viewmodels

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.bramevel.adidasheadphones.ConnectionServiceApplication
import com.bramevel.adidasheadphones.service.BLEService
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import connection.BleConnectionController
import host.ble.ShadowHeadsetDevice
import host.ble.ShadowHeadsetGatt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The solar tile fed by the simulated solar headset's history (an INFINITE). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetGatt::class, ShadowHeadsetDevice::class])
class SolarTileViewModelTest {
    private val headset = BleHost.start(typeValue = 13).apply { startAdvertising() }
    private val app = RuntimeEnvironment.getApplication() as ConnectionServiceApplication
    /**
     * The device takes BleHost's device id and address, so connecting it reaches the simulated
     * headset.
     */
    private val device = BLEDevice(BLEDevice.Type.INFINITE, "Solar", BLEDevice.Color.DARK, BleHost.DEVICE_ID, BleHost.ADDRESS)
    private val store = ViewModelStore()
    private lateinit var service: BLEService

    @Before
    fun bindService() {
        service = Robolectric.buildService(BLEService::class.java).create().get()
        // Idling the main looper runs whatever the service posted while being created, before the
        // binding is completed.
        shadowOf(Looper.getMainLooper()).idle()
        // single() requires exactly one recorded bound connection. That connection is handed this
        // service's binder directly, so it gets the instance created above.
        shadowOf(app).boundServiceConnections.single()
            .onServiceConnected(ComponentName(app, BLEService::class.java), service.onBind(Intent()))
    }

    @After
    fun tearDown() {
        // Clearing the store clears the tile view model before connectivity is stopped.
        store.clear()
        service.stopConnectivity()
        headset.detach()
    }

    @Test
    fun tileAveragesTheHeadsetsSolarHistory() {
        // Made as the home tiles adapter makes it, with the solar feature as its id.
        val tile = ViewModelProvider(store, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>) = SolarTileViewModel(app, 549755813888L) as T
        })[SolarTileViewModel::class.java]
        var average: HistoricAverage? = null
        // observeForever keeps the LiveData active without a lifecycle owner, which lets the
        // average be computed and captured.
        tile.historicAverage.observeForever { average = it }
        BleConnectionController(app).connect(device, false)

        // Gain 12.0, 34.0 and a charging sample (plotted at 0), drain 8.0 and 9.0, in mA:
        // (46000 - 17000) / 3 gain entries.
        BleHost.waitFor(timeoutMs = 15000, what = "historic average") { average != null }
        // (46000 - 17000) / 3 = 9666.67, shown to one decimal as +9666.7.
        assertEquals("Average +9666.7", average!!.text)
        // The three gain entries must sit at these x positions in the order returned.
        assertEquals(listOf(-60f, -75f, -90f), tile.getHistoricData().value!!.gainEntries.map { it.x })
        assertEquals(true, tile.tileState.value!!.isActive)
    }
}
