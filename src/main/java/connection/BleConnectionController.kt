/*
 * Acts as a thin front over the Bluetooth service held by the application instance. Every call
 * looks the service up again through getService and forwards to it, so when no service is
 * available, actions do nothing and queries return null or false. Feature checks combine a
 * per-device-type bit mask with a single revision-based exception. isFeatureSupported applies them
 * to whichever device the service currently holds. Discovered devices and service status come from
 * sources that do not need the service.
 */
package connection

import android.bluetooth.BluetoothDevice
import android.content.Context

import com.bramevel.adidasheadphones.model.ble.settings.OTAController
import com.bramevel.adidasheadphones.service.BLEService
import com.bramevel.adidasheadphones.utils.getAppInstance
import com.bramevel.adidasheadphones.utils.logDebug
import com.bramevel.bleprotocol.connectionservice.api.DiscoveryManager
import com.bramevel.bleprotocol.connectionservice.api.classic.BtClassicConnectionEvent
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

import io.reactivex.Observable
import io.reactivex.Single

class BleConnectionController(private val context: Context) {

    fun connect(device: BLEDevice, disableDataNotifications: Boolean) {
        logDebug(this, "connecting to: $device")
        // Connecting through a fresh scan (cleanupGatt) is turned on only when the device's type
        // mask contains that feature's bits; the caller's flag is passed on as quickReconnect, the
        // manager's auto-connect.
        getService()?.switchToDevice(
            newDevice = device,
            cleanupGatt = supportsFeature(device, 134217728L),
            quickReconnect = disableDataNotifications
        )
    }

    fun disconnect() {
        logDebug(this, "disconnect current")
        getService()?.stopConnectivity()
    }

    fun setReconnectEnabled(enabled: Boolean) {
        getService()?.setAutoConnect(enabled)
    }

    /**
     * Returns null rather than false when no service is bound, so callers can tell an absent
     * service from one that is not ready.
     */
    fun isConnected(): Boolean? {
        return getService()?.isConnected()
    }

    fun getService(): BLEService? {
        return context.getAppInstance().getBleService()
    }

    fun loadConnectedDevices() {
        getService()?.systemBluetoothHelper?.loadConnectedDevices()
    }

    fun getConnectedDevice(): BLEDevice? {
        return getService()?.getDevice()
    }

    fun getOtaController(): OTAController? {
        return getService()?.otaController
    }

    fun getClassicBondedDevices(): Set<BluetoothDevice>? {
        return getService()?.systemBluetoothHelper?.getBondedDevices()
    }

    fun isClassicDeviceConnected(address: String): Boolean? {
        return getService()?.systemBluetoothHelper?.isBonded(address)
    }

    fun supportsFeature(device: BLEDevice, feature: Long): Boolean {
        return when {
            // For FREEMAN and this one feature, the answer comes from the service's
            // revisionSupported flag instead of the mask, and defaults to true when no service is
            // bound.
            device.deviceType == BLEDevice.Type.FREEMAN && feature == 2097152L -> {
                getService()?.getRevisionSupported() ?: true
            }

            else -> {
                // bit mask of the features each device type supports
                var checkFeature = when (device.deviceType) {
                    // A type with no mask here returns false from the whole function. The test
                    // passes only if every bit of feature is also set in the mask: with mask
                    // 0b1101, feature 0b0101 gives 0b0101 and passes, while 0b0110 gives 0b0100
                    // and fails, so a multi-bit feature needs all of its bits.
                    BLEDevice.Type.ARNOLD -> 0x40411dbfffdL
                    BLEDevice.Type.FREEMAN -> 0x40417fbfffdL
                    BLEDevice.Type.DESIR -> 0x40417dbfffdL
                    BLEDevice.Type.OWENS -> 0x416b904007aL
                    BLEDevice.Type.DUPLANTIS -> 0x43bf900007aL
                    BLEDevice.Type.INFINITE -> 0x5c419900079L
                    BLEDevice.Type.KALLA -> 0x3fa3bb9000078L
                    BLEDevice.Type.ASLLANI_RAW -> 0x418000000L
                    BLEDevice.Type.ASLLANI -> 0xa3439000078L
                    else -> return false
                }

                (checkFeature and feature) == feature
            }
        }
    }

    /**
     * Returns false both when no device is connected and when no service is bound.
     */
    fun isFeatureSupported(feature: Long): Boolean {
        return getConnectedDevice()?.let { device ->
            supportsFeature(device, feature)
        } ?: false
    }

    fun isServiceReady(): Boolean {
        return getService()?.isScanning() ?: false
    }

    fun isClassicActive(): Boolean {
        return getService()?.systemBluetoothHelper?.isBluetoothEnabled() ?: false
    }

    fun observePairing(address: String): Single<Boolean>? {
        return getService()?.isDeviceDiscovered(address)
    }

    fun observeClassicState(): Observable<BtClassicConnectionEvent>? {
        return getService()?.systemBluetoothHelper?.getConnectionEvents()
    }

    fun observeClassicDevices(): Observable<List<BluetoothDevice>>? {
        return getService()?.systemBluetoothHelper?.getConnectedDevicesSubject()
    }

    fun observeConnectionState(): Observable<BLEDevice.ConnectionState>? {
        return getService()?.getConnectionStates()
    }

    /**
     * Unlike the other observers, this one and observeServiceStatus never return null, because
     * they do not go through getService.
     */
    fun observeDiscoveredDevices(): Observable<BLEDevice> {
        return DiscoveryManager.observeNewDevices()
    }

    fun observeServiceStatus(): Observable<Boolean> {
        return context.getAppInstance().observeServiceStatus()
    }

    fun observeClassicConnected(): Observable<Boolean>? {
        return getService()?.systemBluetoothHelper?.getAdapterStateEvents()
    }

    fun resetDeviceState() {
        getService()?.closeGattSessions()
    }

    fun resetDevice(device: BLEDevice) {
        getService()?.resetDevice(device)
    }

    fun startDiscovery(name: String? = null) {
        getService()?.scanForDevices(name)
    }

    fun stopDiscovery() {
        getService()?.stopDiscovery()
    }
}
