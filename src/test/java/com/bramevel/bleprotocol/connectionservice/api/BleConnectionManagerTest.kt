package com.bramevel.bleprotocol.connectionservice.api

import com.bramevel.bleprotocol.connectionservice.api.DiscoveryManager.ScanType
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice.ConnectionState
import host.ble.ShadowHeadsetGatt
import host.ble.SimulatedBleHeadset
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetGatt::class])
class BleConnectionManagerTest {
    private lateinit var headset: SimulatedBleHeadset
    private lateinit var manager: BleConnectionManager
    private val states = CopyOnWriteArrayList<ConnectionState>()

    @Before
    fun setUp() {
        headset = BleHost.start()
        manager = BleConnectionManager(RuntimeEnvironment.getApplication())
        manager.connectionStates.subscribe { states.add(it) }
    }

    @After
    fun tearDown() {
        manager.release()
        headset.detach()
    }

    private fun connect() {
        val device = BLEDevice(BLEDevice.Type.DUPLANTIS, "Z.N.E. 01", BLEDevice.Color.P2, BleHost.DEVICE_ID, BleHost.ADDRESS)
        manager.connect(device, ScanType.ADIDAS, shouldAutoConnect = false)
        BleHost.waitFor(what = "CONNECTED_REGISTERED") { states.lastOrNull() == ConnectionState.CONNECTED_REGISTERED }
    }

    @Test
    fun connectsAndRegisters() {
        connect()
        assertEquals(
            listOf(ConnectionState.CONNECTED, ConnectionState.CONNECTED_SERVICES_DISCOVERED, ConnectionState.CONNECTED_REGISTERED),
            states.filter { it != ConnectionState.CONNECTING }
        )
    }
}
