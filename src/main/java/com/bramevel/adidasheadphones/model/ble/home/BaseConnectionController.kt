/*
 * Tracks the device's Bluetooth connection and publishes it to the UI as BtDeviceState values,
 * built on BatteryInfoProvider and its deviceHelper. Construction subscribes to the
 * Bluetooth-enabled flag. Each time that flag is true, connection-state observation starts and the
 * subclass's startMonitoring hook runs. connectDevice stops discovery, arms a
 * CONNECTION_TIMEOUT_MS timer and then asks deviceHelper to connect. A CONNECTED or DISCONNECTED
 * event cancels the timer; otherwise it emits TIMEOUT. disposeSubscriptions releases the
 * subscriptions, cancels the timer and stops discovery.
 */
package com.bramevel.adidasheadphones.model.ble.home

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.CountDownTimer
import android.util.Log

import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.common.BatteryInfoProvider
import app.version.PeriodicCountDownTimer
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice.ConnectionState

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

abstract class BaseConnectionController(private val context: Context) : BatteryInfoProvider(context) {

    /**
     * Persisted current device; its deviceId decides between CONNECTED_CACHED and
     * CONNECTED_NEW_DEVICE.
     */
    protected val preferences = CommonPreferences(context)

    protected lateinit var discoveryTimer: CountDownTimer

    /**
     * This class only ever emits DISCONNECTED, CONNECTING, CONNECTED_CACHED, CONNECTED_NEW_DEVICE
     * and TIMEOUT, since the subject is private.
     */
    enum class BtDeviceState {
        DISCONNECTED, DISCONNECTING, CONNECTING, CONNECTING_BONDED, CONNECTED_CACHED, CONNECTED_NEW_DEVICE,
        TIMEOUT
    }

    companion object {
        /**
         * BLE Discovery timeout in milliseconds
         */
        const val DISCOVERY_TIMEOUT_MS = 45000L

        /**
         * Connection timeout in milliseconds
         */
        const val CONNECTION_TIMEOUT_MS = 30000L
    }

    private val logTag = "baseCC"

    private var connectionStateSubscription: Disposable? = null
    private var bluetoothStateSubscription: Disposable? = null
    private var discoverySubscription: Disposable? = null

    /**
     * A BehaviorSubject, so late subscribers get the latest state at once, and
     * shouldStartConnectionTimeout can read it; it holds no value before the first emission.
     */
    private val deviceStateSubject = BehaviorSubject.create<BtDeviceState>()

    private lateinit var connectionTimer: CountDownTimer
    // whether the connection timer has been started
    private var timerRunning = false

    /**
     * The Bluetooth subscription exists before connectionTimer does; an early
     * cancelConnectionTimeout still cannot touch the uninitialised timer, because timerRunning is
     * false and it returns first.
     */
    init {
        observeBluetoothState()
        createConnectionTimer()
    }

    private fun createConnectionTimer() {
        // When the full CONNECTION_TIMEOUT_MS passes without a cancel, TIMEOUT is pushed to
        // observers.
        connectionTimer = object : PeriodicCountDownTimer(CONNECTION_TIMEOUT_MS) {
            override fun onFinish() {
                Log.d(logTag, "connection timeout")
                deviceStateSubject.onNext(BtDeviceState.TIMEOUT)
            }
        }
    }

    private fun subscribeConnectionState() {
        connectionStateSubscription?.dispose()
        // Repeated states are dropped and results are handled on the main thread; the subscription
        // stays null if observeConnectionState returns null.
        connectionStateSubscription = deviceHelper.observeConnectionState()?.distinctUntilChanged()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ connectionState ->
                Log.d(logTag, "connectionMgr value: ${connectionState.name}")

                when (connectionState) {
                    ConnectionState.CONNECTED -> {
                        // Equal ids, including both null, give CONNECTED_CACHED; for example,
                        // saved id A and connected id B give CONNECTED_NEW_DEVICE.
                        val currentDeviceId = preferences.getCurrentDevice()?.deviceId
                        val connectedDeviceId = deviceHelper.getConnectedDevice()?.deviceId

                        if (currentDeviceId == connectedDeviceId) {
                            deviceStateSubject.onNext(BtDeviceState.CONNECTED_CACHED)
                        } else {
                            deviceStateSubject.onNext(BtDeviceState.CONNECTED_NEW_DEVICE)
                        }
                        cancelConnectionTimeout()
                    }

                    ConnectionState.DISCONNECTED -> {
                        // Cancelling here means TIMEOUT is not emitted after the link has already
                        // dropped.
                        cancelConnectionTimeout()
                        deviceStateSubject.onNext(BtDeviceState.DISCONNECTED)
                    }

                    ConnectionState.CONNECTING -> {
                        deviceStateSubject.onNext(BtDeviceState.CONNECTING)
                    }
                    else -> {
                        // nothing
                    }
                }
            }, { error ->
                Log.d(logTag, error.message ?: error.toString())
            })
    }

    private fun observeBluetoothState() {
        // Only true values act; a false value stops neither connection observation nor monitoring.
        // The flag starts with the adapter's current state; the helper's stream only tells changes.
        bluetoothStateSubscription = deviceHelper.observeClassicConnected()
            ?.startWith(deviceHelper.isClassicActive())
            ?.subscribe { isEnabled ->
                if (isEnabled) {
                    subscribeConnectionState()
                    startMonitoring()
                }
            }
    }

    protected abstract fun startMonitoring()

    /**
     * Returns false only when the published state is one of the two CONNECTED values and the given
     * device equals the connected one; no state yet, or another device, allows the timer.
     */
    private fun shouldStartConnectionTimeout(bleDevice: BLEDevice): Boolean {
        // avoid starting a connection timeout
        // after the device has already been connected
        val alreadyConnected =
            (deviceStateSubject.value == BtDeviceState.CONNECTED_CACHED ||
                    deviceStateSubject.value == BtDeviceState.CONNECTED_NEW_DEVICE)
                    && bleDevice == deviceHelper.getConnectedDevice()

        return if (alreadyConnected) {
            Log.w(logTag, "Device already connected, do not start connection timeout")
            false
        } else {
            true
        }
    }

    private fun startConnectionTimeout(bleDevice: BLEDevice) {
        if (!shouldStartConnectionTimeout(bleDevice)) {
            return
        }
        timerRunning = true
        connectionTimer.start()
    }

    private fun cancelConnectionTimeout() {
        if (!timerRunning) {
            return
        }
        connectionTimer.cancel()
        timerRunning = false
    }

    /**
     * Enable/disable auto-connect feature
     */
    fun setAutoConnectEnabled(isEnabled: Boolean) {
        deviceHelper.setReconnectEnabled(isEnabled)
    }

    /**
     * Check if auto-connect feature enabled
     */
    fun getAutoConnectEnabled(): Boolean? = deviceHelper.getService()?.isBluetoothReady()

    open fun findBluetoothDevice(address: String): BluetoothDevice? {
        return deviceHelper.getService()?.getBluetoothDevice(address)
    }

    /**
     * @return the context
     */
    fun getContext(): Context = context

    /**
     * Check if the device is bonded by MAC
     */
    fun isDeviceBonded(address: String): Boolean? = deviceHelper.isClassicDeviceConnected(address)

    /**
     * Check if the device is scanning
     */
    fun isDiscovering(): Boolean = deviceHelper.isServiceReady()

    /**
     * Check if the device is connected via BLE
     */
    fun isConnected(): Boolean = deviceHelper.isConnected() == true

    /**
     * Observe the connection state
     */
    fun observeDeviceState(): Observable<BtDeviceState> = deviceStateSubject

    /**
     * Returns observable that is notified when a "NoApp" service event happens
     *
     * @return observable
     */
    fun observeServiceEvents(): Observable<Unit>? =
        deviceHelper.getService()?.getNoAppEvents()

    /**
     * Start device discovery. If already scanning, the running discovery is stopped first
     *
     * @param address address of device to search, or null
     */
    fun startDevicesDiscovery(address: String? = null) {
        if (isDiscovering()) {
            deviceHelper.stopDiscovery()
        }
        deviceHelper.startDiscovery(address)
    }

    /**
     * Stop device discovery
     */
    fun stopDevicesDiscovery() = deviceHelper.stopDiscovery()

    /**
     * Connect to a device
     */
    open fun connectDevice(device: BLEDevice, autoConnect: Boolean) {
        // The timeout is armed before the connect request, so a CONNECTED event always finds a
        // running timer to cancel.
        stopDevicesDiscovery()
        startConnectionTimeout(device)
        deviceHelper.connect(device, autoConnect)
    }

    /**
     * Does nothing when the BLE service or its system Bluetooth helper is unavailable; otherwise
     * it calls createBond with the address.
     */
    fun disconnectClassicDevice(address: String) {
        deviceHelper.getService()?.let { bleService ->
            bleService.systemBluetoothHelper?.let { helper ->
                helper.createBond(address)
            }
        }
    }

    /**
     * Overrides must call super so the timer is cancelled and discovery stopped.
     */
    open fun disposeSubscriptions() {
        discoverySubscription?.dispose()
        connectionStateSubscription?.dispose()
        bluetoothStateSubscription?.dispose()
        cancelConnectionTimeout()
        deviceHelper.stopDiscovery()
    }
}
