/*
 * Drives DiscoveryManager against a simulated headset that BleHost starts and resets for each
 * test, and checks what a scan reports, what it filters out and how AdvertisementParser reads raw
 * scan results. Each test starts the headset, subscribes to the relevant stream before starting
 * the scan so the first result cannot be missed, waits on a condition while BleHost pumps the main
 * looper, and then detaches the headset. DiscoveryManager is called statically, so its scan state
 * outlives a test instance, and tearDown stops any scan that is still running.
 */
package com.bramevel.bleprotocol.connectionservice.api

import com.bramevel.bleprotocol.connectionservice.api.DiscoveryManager.ScanType
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import host.ble.ShadowHeadsetGatt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetGatt::class, host.ble.ShadowHeadsetDevice::class])
class DiscoveryManagerTest {
    /**
     * Collects every device the subscription reports; a copy-on-write list lets the subscriber add
     * while the test thread reads it.
     */
    private val found = CopyOnWriteArrayList<BLEDevice>()

    @After
    fun tearDown() = DiscoveryManager.stopScan()

    @Test
    fun scanFindsAndParsesTheHeadset() {
        // The headset advertises the name "[LE]Z.N.E. 01" and BleHost.ID_BYTES, which the
        // assertions below expect to come back as "Z.N.E. 01" and the colon form DEVICE_ID.
        val headset = BleHost.start(typeValue = BLEDevice.Type.ASLLANI.value)
        headset.startAdvertising()
        val disposable = DiscoveryManager.observeNewDevices().subscribe { found.add(it) }
        DiscoveryManager.startScan(ScanType.ADIDAS)
        BleHost.waitFor(what = "scan result") { found.isNotEmpty() }
        // Disposed before asserting, so later scan results cannot be appended while the list is
        // read.
        disposable.dispose()

        val device = found.first()
        assertEquals(BLEDevice.Type.ASLLANI, device.deviceType)
        assertEquals(BLEDevice.Color.P2, device.color)
        assertEquals("0A:1B:2C:3D:4E:5F", device.deviceId)
        assertEquals("Z.N.E. 01", device.deviceName)
        assertEquals(headset.address, device.address)
        headset.detach()
    }

    @Test
    fun aScanAskedForWhileBluetoothIsOffLetsTheNextScanStart() {
        // BleHost.start enables the adapter, so it is switched off here, along with the always-on
        // BLE scan, so that neither path can start a scan.
        val headset = BleHost.start(typeValue = BLEDevice.Type.ASLLANI.value)
        val adapter = org.robolectric.Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter())
        adapter.setEnabled(false)
        adapter.setBleScanAlwaysAvailable(false)
        DiscoveryManager.startScan(ScanType.ADIDAS)
        // The refused start must not leave the scanning flag set, or the second startScan below
        // would not start a new scan.
        assertFalse(DiscoveryManager.isScanning)
        adapter.setBleScanAlwaysAvailable(true)
        adapter.setEnabled(true)
        headset.startAdvertising()
        val disposable = DiscoveryManager.observeNewDevices().subscribe { found.add(it) }
        DiscoveryManager.startScan(ScanType.ADIDAS)
        BleHost.waitFor(what = "scan result") { found.isNotEmpty() }
        disposable.dispose()
        headset.detach()
    }

    @Test
    fun reportsThePairingFlagForTypesThatAdvertiseIt() {
        // The headset advertises pairing = false, so the single emitted value must be false, not a
        // default.
        val headset = BleHost.start(typeValue = BLEDevice.Type.ASLLANI.value, pairing = false)
        headset.startAdvertising()
        val pairing = DiscoveryManager.observePairingMode(ScanType.ADIDAS, BleHost.DEVICE_ID).test()
        BleHost.waitFor(what = "pairing flag") { pairing.valueCount() == 1 }
        pairing.assertValue(false)
        // Scanning is expected to stop on its own once the pairing flag has been reported.
        assertFalse(DiscoveryManager.isScanning)
        headset.detach()
    }

    @Test
    fun scanIgnoresOtherBrandsAndOtherIds() {
        val headset = BleHost.start(typeValue = BLEDevice.Type.ASLLANI.value)
        headset.startAdvertising()
        val disposable = DiscoveryManager.observeNewDevices().subscribe { found.add(it) }
        // A MARSHALL scan must not match this headset; the looper is then run for a fixed 500 ms,
        // since nothing is expected to arrive and waitFor would only time out.
        DiscoveryManager.startScan(ScanType.MARSHALL)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        DiscoveryManager.stopScan()
        // The right brand, but filtered to an id that differs from DEVICE_ID, so this scan must
        // report nothing either.
        DiscoveryManager.startScan(ScanType.ADIDAS, "11:11:11:11:11:11")
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        disposable.dispose()
        assertTrue(found.isEmpty())
        headset.detach()
    }

    @Test
    fun parserReadsLegacyNamesAndRejectsShortPayloads() {
        val headset = BleHost.start(typeValue = BLEDevice.Type.ASLLANI.value)
        val adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice(headset.address)

        // Without vendor data only the name is parsed; the legacy "LE-adidas" form, even with a
        // trailing NUL, is expected to map to ASLLANI_RAW and the fixed ASLLANI_RAW_ID.
        headset.name = "LE-adidas Z.N.E. 01\u0000"
        val legacy = AdvertisementParser.parseScanResult(headset.scanResult(device, vendorData = false))!!
        assertEquals(BLEDevice.Type.ASLLANI_RAW, legacy.deviceType)
        assertEquals(AdvertisementConstants.ASLLANI_RAW_ID, legacy.deviceId)

        // A name that matches no known form gives a null device and no active flag.
        headset.name = "Other speaker"
        assertNull(AdvertisementParser.parseScanResult(headset.scanResult(device, vendorData = false)))
        assertFalse(AdvertisementParser.hasActiveFlag(headset.scanResult(device, vendorData = false)))
        headset.detach()
    }
}
