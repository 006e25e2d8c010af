package com.bramevel.bleprotocol.connectionservice.api

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import host.ble.SimulatedBleHeadset
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Test side of the simulated BLE headset: permissions, adapter, a fresh GATT engine, and a pump for the main looper. */
object BleHost {
    const val ADDRESS = "00:11:22:33:44:55"
    val ID_BYTES = byteArrayOf(0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F)
    const val DEVICE_ID = "0A:1B:2C:3D:4E:5F"

    /**
     * The app keeps the adapter it got first (DiscoveryManager), as Android has one per process;
     * Robolectric drops it between tests, so each test puts the first one back.
     */
    private var processAdapter: BluetoothAdapter? = null

    fun start(typeValue: Int = 6, batteries: Int = 3, pairing: Boolean = true): SimulatedBleHeadset {
        val defaultAdapter = BluetoothAdapter::class.java.getDeclaredField("sAdapter").apply { isAccessible = true }
        processAdapter?.let { defaultAdapter.set(null, it) } ?: run { processAdapter = BluetoothAdapter.getDefaultAdapter() }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        listOf(ADDRESS, DEVICE_ID).forEach { shadowOf(adapter.getRemoteDevice(it)).setBondState(android.bluetooth.BluetoothDevice.BOND_NONE) }
        BleSessionHolder.gattHandler = GattHandler()
        BleSessionHolder.currentDevice = null
        return SimulatedBleHeadset(ADDRESS, typeValue, 1, ID_BYTES, "[LE]Z.N.E. 01", pairing, batteries).attach()
    }

    fun waitFor(timeoutMs: Long = 30000, what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }
}
