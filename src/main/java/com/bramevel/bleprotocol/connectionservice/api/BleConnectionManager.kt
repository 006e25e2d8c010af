/*
 * Manages one BLE device session: connecting directly or after a scan, following GATT connection
 * states, bonding over classic Bluetooth when needed, and scheduling automatic reconnection.
 * States from the shared gatt handler in BleSessionHolder drive the flow.
 * CONNECTED_SERVICES_DISCOVERED leads to handleDeviceAddress, which either starts a bond (resumed
 * when the matching bond event arrives) or builds the service wrappers, attaches characteristic
 * observers, enables notifications and publishes CONNECTED_REGISTERED. DISCONNECTED tears down
 * wrappers and GATT subscriptions and, with auto-connect on, posts a ReconnectTask. Reconnection
 * timers and tasks share mainHandler, so cancelReconnection drops all of them at once.
 */
package com.bramevel.bleprotocol.connectionservice.api

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import autoconnect.AutoConnectState
import battery.BatteryService
import com.bramevel.bleprotocol.connectionservice.api.DiscoveryManager.ScanType
import com.bramevel.bleprotocol.connectionservice.api.classic.BtClassicManager
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ZoundGattWrapper
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice.ConnectionState
import deviceinfo.DeviceInfoService
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import servicechanged.ServiceChangedWrapper
import timber.log.Timber

class BleConnectionManager(val context: Context) {

    val featureManager = FeatureManager()

    private val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    private val classicConnector: BtClassicManager = BtClassicManager(context)

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the manager must
     * be created on a thread that has one; it only carries the delayed connect after a scan match.
     */
    private val workHandler: Handler = Handler()
    /**
     * Holds both the postponed scheduleReconnection from connect and posted ReconnectTasks, which
     * cancelReconnection removes together.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Lives as long as the manager (connection-state and bond-event subscriptions); only release
     * clears it.
     */
    private val connectionDisposables = CompositeDisposable()
    /**
     * Per-connection characteristic subscriptions, cleared on every DISCONNECTED so the next
     * connection does not route into stale wrappers.
     */
    private val gattDisposables = CompositeDisposable()
    /**
     * The single in-flight scan-for-device subscription, disposed before a new scan, after a match
     * or error, on disconnect and on release.
     */
    private var connectionDisposable: Disposable? = null
    /**
     * Republishes gatt states and adds CONNECTED_REGISTERED, which only registerIndications emits;
     * ReconnectTask reads its latest value.
     */
    private var connectionStateSubject: io.reactivex.subjects.BehaviorSubject<ConnectionState> =
        io.reactivex.subjects.BehaviorSubject.create()

    private var autoConnectState = AutoConnectState()

    /**
     * Read from the process-wide holder, so every instance sees the same device.
     */
    val currentDevice: BLEDevice?
        get() = BleSessionHolder.currentDevice
    /**
     * The setter only changes the enabled flag; the stored scanType stays for later reconnections.
     */
    var autoConnect: Boolean
        get() = autoConnectState.enabled
        set(value) {
            Timber.i("Enable autoConnect $value")
            autoConnectState.enabled = value
        }

    val connectionStates: io.reactivex.Observable<ConnectionState>
        get() = connectionStateSubject

    /**
     * The wrappers are assigned only in createWrappers, so they stay null until services are
     * discovered and any required bond has finished.
     */
    var serviceChangedWrapper: ServiceChangedWrapper? = null
        private set
    var batteryService: BatteryService? = null
        private set
    var deviceInfoService: DeviceInfoService? = null
        private set
    var zoundGattWrapper: ZoundGattWrapper? = null
        private set

    /**
     * True from createBond until the matching BOND_BONDED event, so unrelated bond events are
     * ignored.
     */
    private var bondingInProgress = false
        set(value) {
            field = value
        }

    /**
     * One-shot: the next connect call reads it and resets it to false whatever the device type.
     */
    private var serviceRediscoveryEnabled = false

    init {
        // RxJava holds a single global error handler, so this replaces any one set earlier in the
        // process.
        RxJavaPlugins.setErrorHandler {
            onError(it)
        }

        // Both subscriptions are made once here and persist until release.
        observeConnectionState()
        observeClassicConnections()
    }

    /**
     * Runs on mainHandler and rechecks everything at run time, so a task queued for a device that
     * is no longer current, or already reconnected, does nothing.
     */
    inner class ReconnectTask(
        val bleDevice: BLEDevice,
        val scanType: ScanType
    ) :
        Runnable {

        private fun isSameDevice(bleDevice: BLEDevice): Boolean {
            return bleDevice.deviceId == currentDevice?.deviceId
        }

        private fun isDisconnected(): Boolean {
            val currentState = connectionStateSubject.value
            Timber.i("Current device state $currentState")
            // A null value counts as disconnected, covering the time before any state has been
            // published.
            return currentState == null ||
                    currentState == ConnectionState.DISCONNECTED ||
                    currentState == ConnectionState.TIMEOUT ||
                    currentState == ConnectionState.ERROR
        }

        private fun reconnect(device: BLEDevice) {
            Timber.i("reconnectDevice ${autoConnectState.enabled}")
            if (!autoConnectState.enabled) {
                return
            }
            if (isSameDevice(device) && isDisconnected()) {
                DiscoveryManager.stopScan()
                // Passing shouldAutoConnect true keeps reconnection active for later drops.
                connectWithScan(scanType, device, shouldAutoConnect = true)
            }
        }

        override fun run() {
            reconnect(bleDevice)
        }

    }

    private fun disposeGattSubscriptions() {
        gattDisposables.clear()
    }

    private fun clearWrappers() {
        batteryService = null
        deviceInfoService = null
        zoundGattWrapper = null
    }

    fun enableServiceRediscovery() {
        Timber.d("enableServiceRediscovery")
        serviceRediscoveryEnabled = true
    }

    /**
     * Called after service discovery and again once a pending bond completes; a null or empty
     * deviceId disconnects instead of continuing.
     */
    private fun handleDeviceAddress(address: String) {
        val bleDevice = currentDevice

        if (bleDevice?.deviceId.isNullOrEmpty()) {
            //No device should be connected
            disconnectCurrentDevice()
        } else {
            val device = classicConnector.getDeviceByAddress(address)
            if (shouldBond(device)) {
                Timber.d("Should bond to this BLE address: $address")
                bondingInProgress = true
                // Completion returns through observeClassicConnections, which calls this method
                // again; the device is then bonded, shouldBond returns false and onConnected runs.
                classicConnector.createBond(address)
            } else {
                onConnected()
            }
        }
    }

    /**
     * Order matters: every wrapper call is null-safe, so listeners or notifications set up before
     * createWrappers would silently do nothing.
     */
    private fun onConnected() {
        createWrappers()
        setupCharacteristicListeners()
        registerIndications()
    }

    private fun createWrappers() {
        serviceChangedWrapper = ServiceChangedWrapper(BleSessionHolder.gattHandler)
        batteryService = BatteryService(BleSessionHolder.gattHandler)
        deviceInfoService = DeviceInfoService(BleSessionHolder.gattHandler)
        zoundGattWrapper = ZoundGattWrapper(BleSessionHolder.gattHandler)
    }

    /**
     * All three must hold; an event for another address, a BOND_BONDING state, or a bond not
     * started here is ignored.
     */
    private fun isPendingBondFor(address: String, state: Int): Boolean {
        return address == currentDevice?.address && bondingInProgress && state == BluetoothDevice.BOND_BONDED
    }

    private fun observeClassicConnections() {
        connectionDisposables.add(classicConnector.getBondEvents().subscribe {
            if (isPendingBondFor(it.address, it.bondState)) {
                bondingInProgress = false
                handleDeviceAddress(it.address)
            }
        })
    }

    private fun registerIndications() {
        batteryService?.enableBatteryLevelNotifications()
        batteryService?.enableLeftEarbudNotifications()
        batteryService?.enableRightEarbudNotifications()
        batteryService?.enableMainCaseNotifications()

        Timber.i("Register for SERVICE_CHANGED indications")
        serviceChangedWrapper?.enableIndications()

        // Published only after the enable calls have been issued, so observers can treat it as
        // ready for use.
        connectionStateSubject.onNext(ConnectionState.CONNECTED_REGISTERED)
    }

    private fun scheduleReconnection(device: BLEDevice) {
        Timber.i("scheduleReconnectionTask ${autoConnectState.enabled}")
        // scanType is null only before any connection was prepared, since prepareConnection always
        // sets it.
        val scanType = autoConnectState.scanType

        //if scanType is null, we do not create reconnection routine
        if (scanType != null && autoConnectState.enabled) {
            mainHandler.post(
                ReconnectTask(
                    device,
                    scanType
                )
            )
        }
    }

    private fun observeCharacteristicChanges() {
        gattDisposables.add(BleSessionHolder.gattHandler.characteristicChangedObservable.subscribe {
            // The first wrapper whose service matches wins, so checking order decides routing.
            when {
                serviceChangedWrapper?.belongsToService(it) == true -> serviceChangedWrapper?.onNotificationReceived(
                    it
                )
                batteryService?.belongsToService(it) == true -> batteryService?.onNotificationReceived(
                    it
                )
                deviceInfoService?.belongsToService(it) == true -> deviceInfoService?.onNotificationReceived(
                    it
                )
                zoundGattWrapper?.belongsToService(it) == true -> zoundGattWrapper?.onNotificationReceived(
                    it
                )
                else -> Timber.d("Characteristic ${it.uuid} was changed, but there is no wrapper for it")
            }
        })
    }

    private fun observeConnectionState() {
        connectionDisposables.add(BleSessionHolder.gattHandler.connectionStateObservable.distinctUntilChanged().subscribe { newState ->
            val bleDevice = currentDevice
            // States that arrive while no device is current are dropped, not republished.
            if (bleDevice != null) {
                Timber.i("Device: $currentDevice state: $newState")
                when (newState) {
                    ConnectionState.CONNECTED -> {
                        connectionStateSubject.onNext(newState)
                        // A successful connection cancels both the postponed schedule and any
                        // queued ReconnectTask.
                        cancelReconnection()
                    }
                    ConnectionState.CONNECTED_SERVICES_DISCOVERED -> {
                        val device = classicConnector.getDeviceByAddress(bleDevice.address)
                        connectionStateSubject.onNext(newState)
                        handleDeviceAddress(device.address)
                    }
                    ConnectionState.DISCONNECTED -> {
                        // Notifications are disabled while the wrappers still exist; clearing them
                        // first would turn these calls into no-ops. Stale tasks are then cancelled
                        // before a fresh one is posted.
                        unregisterCallbacks()
                        clearWrappers()
                        disposeGattSubscriptions()
                        connectionStateSubject.onNext(newState)
                        cancelReconnection()
                        scheduleReconnection(bleDevice)
                    }
                    else -> connectionStateSubject.onNext(newState)
                }
            }
        })
    }

    private fun setupCharacteristicListeners() {
        observeCharacteristicReads()
        observeCharacteristicChanges()
    }

    private fun observeCharacteristicReads() {
        // Unlike changes, reads are never routed to serviceChangedWrapper.
        gattDisposables.add(BleSessionHolder.gattHandler.characteristicReadObservable.subscribe {
            when {
                batteryService?.belongsToService(it) == true -> batteryService?.onIndicationReceived(
                    it
                )
                deviceInfoService?.belongsToService(it) == true -> deviceInfoService?.onIndicationReceived(
                    it
                )
                zoundGattWrapper?.belongsToService(it) == true -> zoundGattWrapper?.onIndicationReceived(
                    it
                )
                else -> Timber.d("Characteristic ${it.uuid} was read, but there is no wrapper for it")
            }
        })
    }

    /**
     * The return inside let leaves shouldBond with false when IMPLICIT_BOND is supported; with no
     * current device the result is also false. Otherwise bond only when the device looked up by
     * address is unbonded while the one looked up by deviceId is already bonded.
     */
    private fun shouldBond(newDevice: BluetoothDevice): Boolean {
        return currentDevice?.let { bleDevice ->
            val implicitBondSupported =
                featureManager.isFeatureSupported(bleDevice.deviceType, SdkFeature.IMPLICIT_BOND)
            if (implicitBondSupported) {
                Timber.d("Implicit bond supported")
                return false
            }

            val deviceClassic = classicConnector.getDeviceByAddress(bleDevice.deviceId)
            newDevice.bondState == BluetoothDevice.BOND_NONE && deviceClassic.bondState == BluetoothDevice.BOND_BONDED
        } ?: false
    }

    private fun unregisterCallbacks() {
        batteryService?.disableBatteryLevelNotifications()
        batteryService?.disableLeftEarbudNotifications()
        batteryService?.disableRightEarbudNotifications()
        batteryService?.disableMainCaseNotifications()
    }

    private fun onError(e: Throwable) {
        Timber.e(e, "There was an error")
    }

    private fun cancelReconnection() {
        Timber.i("cancelReconnectionTask()")
        // Null removes every callback and message on mainHandler.
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Runs before any gatt call so incoming states and later reconnections refer to the new
     * device.
     */
    private fun prepareConnection(device: BLEDevice, scanType: ScanType, shouldAutoConnect: Boolean) {
        BleSessionHolder.currentDevice = device
        autoConnectState.scanType = scanType
        autoConnectState.enabled = shouldAutoConnect
    }

    private fun isEmbertonOrIggy(newDevice: BLEDevice) =
        newDevice.deviceType == BLEDevice.Type.EMBERTON_II || newDevice.deviceType == BLEDevice.Type.IGGY

    fun connect(newDevice: BLEDevice, scanType: ScanType, shouldAutoConnect: Boolean = true) {
        Timber.i("Connect to $newDevice scanType $scanType shouldAutoConnect $shouldAutoConnect")

        DiscoveryManager.stopScan()
        prepareConnection(newDevice, scanType, shouldAutoConnect)
        // Reads back the address prepareConnection has just stored from newDevice.
        val bluetoothDevice = bluetoothAdapter.getRemoteDevice(currentDevice?.address)
        BleSessionHolder.gattHandler.connect(
            context = context,
            device = bluetoothDevice,
            isAutoConnect = false,
            mtuRequired = featureManager.isFeatureSupported(
                newDevice.deviceType, SdkFeature.MTU_NEGOTIATION
            ),
            checkService =
            isEmbertonOrIggy(newDevice) && serviceRediscoveryEnabled
        )
        serviceRediscoveryEnabled = false

        if (shouldAutoConnect) {
            cancelReconnection()
            Timber.i("Schedule postponed reconnection")
            // Example: connect at t=0 with auto-connect; if CONNECTED has not cancelled this by
            // 30000 ms, scheduleReconnection posts a ReconnectTask that rescans if the state is
            // still disconnected.
            mainHandler.postDelayed({
                scheduleReconnection(
                    newDevice
                )
            }, RECONNECT_DELAY_MS)
        }
    }

    @SuppressLint("CheckResult")
    fun connectWithScan(
        scanType: ScanType,
        bleDevice: BLEDevice,
        shouldAutoConnect: Boolean = true
    ) {
        connectionDisposable?.dispose()
        Timber.i("Connect with scan to ${bleDevice.deviceId}")
        prepareConnection(bleDevice, scanType, shouldAutoConnect)
        BleSessionHolder.gattHandler.onConnectWithScanStarted()
        // Only devices whose deviceId equals the target pass, and 30000 ms is allowed; the first
        // lambda receives the matched device, the second a Throwable.
        connectionDisposable = DiscoveryManager.observeNewDevices()
            .distinctUntilChanged()
            .filter { foundDevice -> foundDevice.deviceId == bleDevice.deviceId }
            .take(1)
            .timeout(30000L, TimeUnit.MILLISECONDS)
            .subscribe(
                {
                    Timber.i("Found the device ${it.deviceId}")
                    DiscoveryManager.stopScan()
                    // The connect runs CONNECT_DELAY_MS (500 ms) after the scan stops, on
                    // workHandler.
                    workHandler.postDelayed(
                        { connect(it, scanType, shouldAutoConnect) },
                        CONNECT_DELAY_MS
                    )

                    connectionDisposable?.dispose()
                },
                {
                    Timber.e(it, "Error while connecting with scan")
                    // Only a timeout stops the scan here.
                    if (it is TimeoutException) {
                        DiscoveryManager.stopScan()
                    }
                    connectionDisposable?.dispose()

                    // Without auto-connect a failed scan also disconnects, which turns autoConnect
                    // off.
                    if (!shouldAutoConnect) {
                        disconnectCurrentDevice()
                    }

                    BleSessionHolder.gattHandler.onConnectWithScanTimeout()
                })
        // The subscription above is made before the scan starts.
        DiscoveryManager.startScan(scanType, bleDevice.deviceId)
    }

    fun disconnectCurrentDevice() {
        Timber.i("disconnectCurrentDevice()")
        connectionDisposable?.dispose()
        BleSessionHolder.gattHandler.disconnectCurrentDevice()
        cancelReconnection()
        // With autoConnect false, the resulting DISCONNECTED state schedules no reconnection.
        autoConnect = false
    }

    fun release() {
        // After this the manager no longer follows connection or bond events.
        connectionDisposables.clear()
        gattDisposables.clear()
        connectionDisposable?.dispose()
        workHandler.removeCallbacksAndMessages(null)
        cancelReconnection()
    }
}
