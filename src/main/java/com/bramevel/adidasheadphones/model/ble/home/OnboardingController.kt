/*
 * Extends the connection controller for onboarding. Once Bluetooth is on, startMonitoring
 * subscribes to scan results and reconnects the persisted device when it reappears. The other
 * methods forward to deviceHelper and the BLE service. They pair devices, disconnect, forget the
 * saved device, cancel firmware transfers, exchange ABConfig data, and observe bond, adapter and
 * GATT state. The observable getters return null when the BLE service or the needed helper is
 * unavailable.
 */
package com.bramevel.adidasheadphones.model.ble.home

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log

import com.bramevel.bleprotocol.connectionservice.api.classic.BondEvent
import com.bramevel.bleprotocol.connectionservice.api.classic.DeviceBondEvent
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABConfig
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABEvent
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

class OnboardingController(context: Context) : BaseConnectionController(context) {

    private var deviceScanSubscription: Disposable? = null
    private val pendingSubject = BehaviorSubject.create<Boolean>()

    private fun subscribeDeviceScan() {
        deviceScanSubscription?.dispose()
        // Results are delivered on the main thread, consecutive duplicates are dropped, and
        // devices with a null or empty name are filtered out before matching.
        deviceScanSubscription = deviceHelper.observeDiscoveredDevices()
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .filter { it.deviceName.isNullOrEmpty().not() }
            .subscribe({ foundDevice ->
                val savedDeviceId = preferences.getCurrentDevice()?.deviceId
                // A found device is handled only when a saved id exists and matches it; with no
                // saved device, nothing is auto-connected.
                if (!savedDeviceId.isNullOrEmpty() && savedDeviceId == foundDevice.deviceId) {
                    autoConnectDevice(foundDevice)
                }
            }, {
                // scan errors are ignored
            })
    }

    private fun autoConnectDevice(foundDevice: BLEDevice) {
        // Returns early when the device has the feature constant, or auto-connect is on or unknown
        // (null). connectDevice is reached only when the feature is absent and
        // getAutoConnectEnabled returns exactly false.
        if (hasFeature(foundDevice, 134217728L) || getAutoConnectEnabled() != false) {
            // such devices are connected by the SDK
            Log.i(
                OnboardingTags.TAG,
                "${foundDevice.deviceName} will be connected in SDK"
            )
            return
        }

        connectDevice(foundDevice, autoConnect = true)
    }

    /**
     * Stop Firmware upgrade
     */
    fun stopFirmwareUpgrade() {
        Log.d(OnboardingTags.TAG, "stopFirmwareUpgrade")
        val otaController = deviceHelper.getOtaController()
        // The == true check also covers a null controller, so cancelTransfer runs only while an
        // update is in progress.
        if (otaController?.isUpdating() == true) {
            otaController.cancelTransfer()
        }
    }

    /**
     * Sends raw data
     */
    fun sendRawData(data: ABConfig) {
        deviceHelper.getService()?.getGattWrapper()?.setActionButtonConfig(data)
    }

    /**
     * Disconnects all devices
     */
    fun disconnectAll() {
        deviceHelper.disconnect()
    }

    /**
     * Disconnects all devices and forget cached names
     */
    fun forgetAndDisconnect() {
        // Preferences are cleared first, so a scan result arriving during the disconnect no longer
        // matches a saved id and is not auto-connected.
        preferences.clearCurrentDeviceInfo()
        disconnectAll()
    }

    /**
     * Stops connecting
     */
    fun stopConnecting() {
        deviceHelper.setReconnectEnabled(false)
    }

    /**
     * Returns the cached device
     *
     * @return BLeDevice if cached
     */
    fun getCachedDevice(): BLEDevice? = preferences.getCurrentDevice()

    /**
     * Returns the cached device name
     *
     * @return the cached device name or null
     */
    fun getCachedDeviceName(): String? {
        return preferences.getCurrentDevice()?.deviceName
    }

    /**
     * Get info about connected device
     *
     * @return BLE device if connected
     */
    fun getConnectedDevice(): BLEDevice? {
        return deviceHelper.getConnectedDevice()
    }

    /**
     * Gets the list of currently connected devices
     *
     * @return Set of BluetoothDevice objects
     */
    fun getConnectedClassicDevices(): Set<BluetoothDevice>? =
        deviceHelper.getClassicBondedDevices()

    /**
     * Verifies if device supports certain feature
     *
     * @param device the device to check
     * @param feature feature to check
     * @return true if device supports the feature
     */
    fun hasFeature(
        device: BLEDevice,
        feature: Long
    ) = deviceHelper.supportsFeature(device, feature)

    /*********************************************************************
     * Observables
     */

    fun observeCommandResponses(): Observable<ABConfig>? {
        return deviceHelper.getService()?.getGattWrapper()?.observeActionButtonConfigState()
    }

    fun observeStatus(): Observable<ABEvent>? {
        return deviceHelper.getService()?.getGattWrapper()?.observeActionButtonEvent()
    }

    fun pairDevice(address: String): Single<Boolean>? {
        return deviceHelper.observePairing(address)
    }

    fun observeClassicState(): Observable<BondEvent>? {
        return deviceHelper.getService()?.systemBluetoothHelper?.getBondEvents()
    }

    fun observeClassicEvents(): Observable<DeviceBondEvent>? {
        return deviceHelper.getService()?.systemBluetoothHelper?.getDeviceBondEvents()
    }

    fun observeBondedDevices(): Observable<List<BluetoothDevice>>? {
        return deviceHelper.observeClassicDevices()
    }

    fun observeDeviceReady(): Observable<Boolean>? {
        return deviceHelper.getService()?.getGattWrapper()?.observeDeviceReady()
    }

    fun observeDeviceName(): Observable<String>? {
        return deviceHelper.getService()?.getVersionReader()?.getModelName()
    }

    /**
     * Returns observable which gives found BLEDevice objects
     *
     * @return observable object
     */
    fun observeFoundDevices(): Observable<BLEDevice> = deviceHelper.observeDiscoveredDevices()

    fun observeOnlineStatus(): Observable<Boolean>? {
        return deviceHelper.getService()?.getGattWrapper()?.observeOnlineStatus()
    }

    fun observeActiveStatus(): Observable<Boolean>? {
        return deviceHelper.getService()?.getGattWrapper()?.observeActiveStatus()
    }

    fun observeClassicStatus(): Observable<Boolean>? {
        return deviceHelper.getService()?.systemBluetoothHelper?.getAdapterStateEvents()
    }

    fun refreshDeviceInfo() {
        deviceHelper.getService()?.getGattWrapper()?.requestDeviceInfo()
    }

    fun refreshDeviceStatus() {
        deviceHelper.getService()?.getGattWrapper()?.requestDeviceStatus()
    }

    fun refreshDeviceSettings() {
        deviceHelper.getService()?.getGattWrapper()?.enableActionButtonEvent()
    }

    override fun disposeSubscriptions() {
        // The base cleanup runs first, cancelling the timer and stopping discovery, and then the
        // scan subscription is released.
        super.disposeSubscriptions()

        deviceScanSubscription?.dispose()
    }

    fun resetDeviceState() {
        deviceHelper.resetDeviceState()
    }

    fun selectDevice(device: BLEDevice) {
        deviceHelper.resetDevice(device)
    }

    override fun startMonitoring() {
        // Called by the base class whenever Bluetooth reports enabled; scan results are matched
        // against the saved device only while this subscription is live.
        subscribeDeviceScan()
    }
}
