/*
 * Binds a bound Android service to a single BLE headset and turns its raw link state into a
 * simpler state stream for the UI. Connection states from BleConnectionManager are collapsed by
 * toServiceState, published through connectionStates, and on CONNECTED drive startFeatures, which
 * takes the GATT wrappers and opens the version, revision and button streams. Button events from
 * the GATT wrapper are routed either to the remote player controller or to deep links, and a
 * failed deep link is reported on noAppEvents. Device switching waits for the previous link to
 * drop, with a five-second fallback. The DISCONNECTED state clears the wrappers and disposes the
 * per-connection subscriptions so the next CONNECTED starts fresh.
 */
package com.bramevel.adidasheadphones.service

import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.util.Log
import ota.OtaServiceWrapper
import app.version.Version
import battery.BatteryService
import connection.BleConnectionController
import deviceinfo.DeviceInfoService
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.ble.settings.OTAController
import com.bramevel.adidasheadphones.model.ota.ConnectivityMonitor
import com.bramevel.adidasheadphones.model.ota.OtaManager
import com.bramevel.adidasheadphones.model.ota.UpdateAvailabilityManager
import com.bramevel.adidasheadphones.service.spotify.SpotifyRemoteController
import com.bramevel.bleprotocol.connectionservice.api.BleConnectionManager
import com.bramevel.bleprotocol.connectionservice.api.BleSessionHolder
import com.bramevel.bleprotocol.connectionservice.api.DiscoveryManager
import com.bramevel.bleprotocol.connectionservice.api.classic.BtClassicManager
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABConfig
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABEvent
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ZoundGattWrapper
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

private const val TAG = "BLEService"

class BLEService : Service() {

    /**
     * Stays uninitialised until switchToDevice or resetDevice assigns it; getDevice turns that
     * case into null, while the connection-state callback and the GATT handlers read it directly.
     */
    private lateinit var device: BLEDevice
    private lateinit var bleConnectionManager: BleConnectionManager
    private lateinit var connectionManager: BleConnectionController
    /**
     * Set from bleConnectionManager in initConnectivityServices on CONNECTED and set back to null
     * by clearServices on DISCONNECTED, so getters return null while no device is connected.
     */
    private var batteryService: BatteryService? = null
    private var versionReader: DeviceInfoService? = null
    private var gattWrapper: ZoundGattWrapper? = null
    private var gattActionHandler: BleRepositoryManager? = null
    lateinit var systemBluetoothHelper: BtClassicManager
        private set
    private var sessionHandler: OtaServiceWrapper? = null
    private var firmwareSession: OtaManager? = null
    var connectivityMonitor: ConnectivityMonitor? = null
    var spotifyController: SpotifyRemoteController = SpotifyRemoteController(this)
    val otaController = OTAController(this)

    // Streams
    private val connectionStates: BehaviorSubject<BLEDevice.ConnectionState> = BehaviorSubject.create()
    /**
     * Emits once each time openDeepLink finds no activity able to handle the link.
     */
    private val noAppEvents: PublishSubject<Unit> = PublishSubject.create()
    val deviceSettings = UpdateAvailabilityManager(this)

    /**
     * Lives for the whole service, unlike the version, revision, device and GATT subscriptions
     * that disposeSubscriptions ends on every disconnect.
     */
    private var connectionStateSubscription: Disposable? = null
    private var versionSubscription: Disposable? = null
    private var revisionSubscription: Disposable? = null
    private var bluetoothStateSubscription: Disposable? = null
    private var gattConnectionSubscription: Disposable? = null
    private var gattActionSubscription: Disposable? = null
    private var deviceSubscription: Disposable? = null
    private var ioDisposable: Disposable? = null
    private var firmwareUpdater: Disposable? = null
    private var otaStateSubscription: Disposable? = null
    private var pendingConnectSubscription: Disposable? = null
    /**
     * Written by subscribeRevision on FREEMAN devices and by setRevisionSupported; false until one
     * of them runs.
     */
    private var revisionSupported: Boolean = false

    private val binder = LocalBinder()

    /**
     * Each call is skipped when its wrapper is null. It requests the version, button config and
     * mapping, turns the button-event notifications on, then reads EQ, preset, auto-off, touch
     * lock, prompts and battery, and finally clears the action handler.
     */
    fun closeGattSessions() {
        versionReader?.readFirmwareVersion()
        gattWrapper?.resetActionButtonConfiguration()
        gattWrapper?.enableActionButtonConfiguration()
        gattWrapper?.enableActionButtonEvent()
        gattWrapper?.resetGraphicalEqualizer()
        gattWrapper?.resetEqualizerSettings()
        gattWrapper?.resetAutoPowerOff()
        gattWrapper?.resetTouchLock()
        gattWrapper?.resetUiSounds()
        batteryService?.readBatteryLevel()
        gattActionHandler?.clear()
    }

    /**
     * The managers must exist before the two subscribe calls, because subscribeConnectionState
     * reads bleConnectionManager and systemBluetoothHelper, and subscribeOtaState needs
     * connectivityMonitor.
     */
    override fun onCreate() {
        super.onCreate()
        systemBluetoothHelper = BtClassicManager(this)
        bleConnectionManager = BleConnectionManager(this)
        connectionManager = BleConnectionController(this)

        connectivityMonitor = ConnectivityMonitor(this)
        subscribeConnectionState()
        subscribeOtaState()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")

        // onCreate may not have reached this assignment, so the lateinit check avoids an
        // UninitializedPropertyAccessException.
        if (::systemBluetoothHelper.isInitialized) {
            systemBluetoothHelper.unregisterReceivers()
        }
        deviceSettings.dispose()
        otaStateSubscription?.dispose()
        connectivityMonitor?.stopMonitoring()
        connectionStateSubscription?.dispose()
        firmwareUpdater?.dispose()
        ioDisposable?.dispose()

        bluetoothStateSubscription?.dispose()
        gattActionHandler?.dispose()

        // Also ends the per-connection subscriptions, which otherwise are only disposed on a
        // DISCONNECTED state.
        disposeSubscriptions()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Log.d(TAG, "onTaskRemoved")
        // The link is dropped before the service stops itself, so the headset is not left
        // connected once the task is removed.
        bleConnectionManager.disconnectCurrentDevice()
        super.onTaskRemoved(rootIntent)
        stopSelf()
    }

    /**
     * Publishes DISCONNECTED straight to the service stream without waiting for the manager, and
     * stores the new device without connecting it.
     */
    fun resetDevice(device: BLEDevice) {
        stopConnectivity()
        connectionStates.onNext(BLEDevice.ConnectionState.DISCONNECTED)
        this.device = device
    }

    /**
     * Three paths: a different device while the current state is neither null nor DISCONNECTED
     * waits for the disconnect; a different device otherwise disconnects and connects at once; the
     * same device already CONNECTED is a no-op. On the first call device is uninitialised, so it
     * goes straight to connectDevice.
     */
    fun switchToDevice(newDevice: BLEDevice, cleanupGatt: Boolean, quickReconnect: Boolean) {
        if (::device.isInitialized && newDevice != device) {
            Log.i(TAG, "Switching to: $newDevice")
            // Cancels an earlier pending switch so only the latest target is connected when the
            // disconnect arrives.
            pendingConnectSubscription?.dispose()
            // Wait for the previous device to disconnect before connecting the new one
            if (connectionStates.value != null && connectionStates.value != BLEDevice.ConnectionState.DISCONNECTED) {
                scheduleConnection(newDevice, cleanupGatt, quickReconnect)
                return
            }
            cleanupAndConnect(newDevice, cleanupGatt, quickReconnect)
            return
        }

        // If already connected to the same device, nothing to do
        if (::device.isInitialized) {
            if (newDevice == device && connectionStates.value == BLEDevice.ConnectionState.CONNECTED) {
                Log.i(TAG, "Already connected to device: $newDevice")
                return
            }
        }

        connectDevice(newDevice, cleanupGatt, quickReconnect)
    }

    /**
     * cleanupGatt picks between connectWithScan and a direct connect; both use the same scan type
     * and quickReconnect flag.
     */
    private fun connectDevice(device: BLEDevice, cleanupGatt: Boolean, quickReconnect: Boolean) {
        this.device = device

        if (cleanupGatt) {
            bleConnectionManager.connectWithScan(DiscoveryManager.ScanType.ADIDAS, device, quickReconnect)
        } else {
            bleConnectionManager.connect(
                device, DiscoveryManager.ScanType.ADIDAS, quickReconnect
            )
        }
    }

    private fun cleanupAndConnect(
        newDevice: BLEDevice, cleanupGatt: Boolean, quickReconnect: Boolean
    ) {
        Log.i(TAG, "cleanupAndConnect to $newDevice")
        bleConnectionManager.disconnectCurrentDevice()
        connectDevice(newDevice, cleanupGatt, quickReconnect)
    }

    /**
     * The target device is stored before the disconnect, so callbacks that read device already see
     * the new one. The filter, five-second timeout and take(1) ensure connectDevice runs exactly
     * once, from either the success or the error path.
     */
    private fun scheduleConnection(
        newDevice: BLEDevice, cleanupGatt: Boolean, quickReconnect: Boolean
    ) {
        Log.i(TAG, "schedule pending connection for $newDevice")
        device = newDevice
        // The subscription is made before disconnectCurrentDevice so the DISCONNECTED state it
        // causes is not missed.
        pendingConnectSubscription = bleConnectionManager.connectionStates
            .filter { state -> state == BLEDevice.ConnectionState.DISCONNECTED }
            .timeout(5, TimeUnit.SECONDS)
            .take(1)
            .subscribe({
                // Previous device was successfully disconnected, now connecting to new device
                Log.i(TAG, "Previous device disconnected properly")
                connectDevice(newDevice, cleanupGatt, quickReconnect)
            }, {
                // Disconnect timeout or failed - connect anyway as fallback
                Log.e(
                    TAG, "Previous device is not disconnected properly. Try to connect anyway"
                )
                connectDevice(newDevice, cleanupGatt, quickReconnect)
            })

        // When stored device disconnected, connection will automatically occur
        bleConnectionManager.disconnectCurrentDevice()
    }

    fun stopConnectivity() {
        bleConnectionManager.disconnectCurrentDevice()
    }

    fun scanForDevices(searchPattern: String? = null) {
        DiscoveryManager.startScan(DiscoveryManager.ScanType.ADIDAS, searchPattern)
    }

    fun isScanning(): Boolean {
        return DiscoveryManager.isScanning
    }

    fun isDeviceDiscovered(address: String): Single<Boolean> {
        return DiscoveryManager.observePairingMode(DiscoveryManager.ScanType.ADIDAS, address)
    }

    fun stopDiscovery() {
        DiscoveryManager.stopScan()
    }

    fun setAutoConnect(isAutoConnect: Boolean) {
        bleConnectionManager.autoConnect = isAutoConnect
    }

    fun isConnected(): Boolean {
        return connectionStates.value == BLEDevice.ConnectionState.CONNECTED
    }

    /**
     * Reports the manager's auto-connect flag.
     */
    fun isBluetoothReady(): Boolean {
        return bleConnectionManager.autoConnect
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    /**
     * Looks the address up through the classic Bluetooth helper, so it needs onCreate to have run.
     */
    fun getBluetoothDevice(address: String): BluetoothDevice {
        return systemBluetoothHelper.getDeviceByAddress(address)
    }

    fun getBatteryService(): BatteryService? {
        return batteryService
    }

    fun getRevisionSupported(): Boolean {
        return revisionSupported
    }

    fun setRevisionSupported(revisionSupported: Boolean) {
        this.revisionSupported = revisionSupported
    }

    fun getVersionReader(): DeviceInfoService? {
        return versionReader
    }

    fun getGattWrapper(): ZoundGattWrapper? {
        return gattWrapper
    }

    fun getGattActionHandler(): BleRepositoryManager? {
        return gattActionHandler
    }

    fun getFirmwareSession(): OtaManager? {
        return firmwareSession
    }

    fun getSessionHandler(): OtaServiceWrapper? {
        return sessionHandler
    }

    /**
     * Null before any device has been assigned, which lets callers avoid the lateinit exception.
     */
    fun getDevice(): BLEDevice? {
        return if (::device.isInitialized) {
            device
        } else {
            null
        }
    }

    fun getConnectionStates(): Observable<BLEDevice.ConnectionState> {
        return connectionStates
    }

    fun getNoAppEvents(): Observable<Unit> {
        return noAppEvents
    }

    /**
     * Returned by onBind so clients in the same process can call the service directly.
     */
    inner class LocalBinder : Binder() {

        fun getService(): BLEService {
            return this@BLEService
        }
    }

    fun checkFirmwareVersion(versionCode: String, device: BLEDevice) {
    }

    /**
     * Folds the manager's seven states into three: DISCONNECTED, TIMEOUT and ERROR become
     * DISCONNECTED; CONNECTING, CONNECTED_SERVICES_DISCOVERED and CONNECTED become CONNECTING;
     * only CONNECTED_REGISTERED becomes CONNECTED.
     */
    private fun toServiceState(
        its: BLEDevice.ConnectionState
    ): BLEDevice.ConnectionState {
        return when (its) {
            BLEDevice.ConnectionState.DISCONNECTED,
                BLEDevice.ConnectionState.TIMEOUT,
                BLEDevice.ConnectionState.ERROR -> {
                BLEDevice.ConnectionState.DISCONNECTED
            }

            BLEDevice.ConnectionState.CONNECTING,
                BLEDevice.ConnectionState.CONNECTED_SERVICES_DISCOVERED,
                BLEDevice.ConnectionState.CONNECTED -> {
                BLEDevice.ConnectionState.CONNECTING
            }

            BLEDevice.ConnectionState.CONNECTED_REGISTERED -> {
                BLEDevice.ConnectionState.CONNECTED
            }
        }
    }

    private fun subscribeConnectionState() {
        // distinctUntilChanged drops repeats after the mapping, so CONNECTING then
        // CONNECTED_SERVICES_DISCOVERED then CONNECTED emits CONNECTING once, and startFeatures
        // runs once per registered connection.
        connectionStateSubscription = bleConnectionManager.connectionStates
            .map { t: BLEDevice.ConnectionState -> toServiceState(t) }
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { t: BLEDevice.ConnectionState ->
                when (t) {
                    BLEDevice.ConnectionState.CONNECTED -> this.startFeatures()
                    BLEDevice.ConnectionState.DISCONNECTED -> {
                        clearServices()
                        // Per-connection subscriptions end here so a later CONNECTED can create
                        // them again without duplicates.
                        disposeSubscriptions()
                    }

                    else -> {}
                }

                // FREEMAN devices publish CONNECTED only after the revision check
                if (device.deviceType != BLEDevice.Type.FREEMAN || device.deviceType == BLEDevice.Type.FREEMAN && t != BLEDevice.ConnectionState.CONNECTED) {
                    // Other device types get every state; for FREEMAN every state except CONNECTED
                    // is passed on, and subscribeRevision publishes CONNECTED once its check
                    // succeeds.
                    connectionStates.onNext(t)
                }
            }
        bluetoothStateSubscription = systemBluetoothHelper.getAdapterStateEvents()
            .subscribe { isActive: Boolean ->
                if (!isActive) {
                    Log.w(
                        TAG, "BT is turning off make sure device is disconnected"
                    )
                    // Turning the adapter off forces a disconnect through the controller, which in
                    // turn drives the DISCONNECTED cleanup.
                    connectionManager.disconnect()
                }
            }
    }

    /**
     * initConnectivityServices must run first, because the streams opened in startDeviceServices
     * read versionReader and gattWrapper; if those are null the safe-call chains leave the
     * subscriptions null.
     */
    private fun startFeatures() {
        initConnectivityServices()
        firmwareSession = OtaManager(this, sessionHandler)
        startDeviceServices()
    }

    private fun subscribeOtaState() {
        // Each true from the monitor fetches metadata for the current device type; nothing happens
        // while no device is set.
        otaStateSubscription = connectivityMonitor?.observeConnectivity()
            ?.subscribeOn(Schedulers.io())
            ?.subscribe { isOnline: Boolean ->
                if (isOnline) {
                    getDevice()?.let { device ->
                        deviceSettings.fetchMetadata(device.deviceType)
                    }
                }
            }
    }

    private fun clearServices() {
        batteryService = null
        versionReader = null
        gattWrapper = null
        sessionHandler = null
    }

    private fun disposeSubscriptions() {
        versionSubscription?.dispose()
        revisionSubscription?.dispose()
        deviceSubscription?.dispose()
        gattConnectionSubscription?.dispose()
        gattActionSubscription?.dispose()
    }

    private fun initConnectivityServices() {
        batteryService = bleConnectionManager.batteryService
        versionReader = bleConnectionManager.deviceInfoService
        gattWrapper = bleConnectionManager.zoundGattWrapper
        sessionHandler = OtaServiceWrapper(BleSessionHolder.gattHandler)
        // A new action handler is created only when the GATT wrapper is present; otherwise the
        // previous one is kept.
        gattWrapper?.let {
            gattActionHandler = BleRepositoryManager(it)
        }
    }

    private fun startDeviceServices() {
        if (device.deviceType == BLEDevice.Type.FREEMAN) {
            subscribeRevision()
        }
        subscribeVersion()
        subscribeGattStreams()
    }

    /**
     * Every version string from the reader is stored for the current device through
     * deviceSettings.
     */
    private fun subscribeVersion() {
        versionSubscription = versionReader?.getFirmwareVersion()
            ?.subscribeOn(Schedulers.io())
            ?.subscribe { version: String ->
                val currentDevice = getDevice()
                if (currentDevice != null) {
                    deviceSettings.setVersionCode(currentDevice, version)
                }
            }
    }

    /**
     * Only one revision check runs at a time, and take(1) ends it after the first version. If no
     * version arrives within 45 seconds, or the stream fails, the device is disconnected and
     * connected again through the controller.
     */
    private fun subscribeRevision() {
        val timeoutError = 45L

        revisionSubscription?.dispose()
        revisionSubscription = versionReader?.getFirmwareVersion()?.timeout(
            timeoutError, TimeUnit.SECONDS
        )?.observeOn(AndroidSchedulers.mainThread())?.take(
            1
        )?.subscribe({
            val minimumRevision = "4.2.3.9"
            // The reported version is supported when it equals the fixed minimum revision or is
            // newer (Version.isNewerVersion), then the CONNECTED state that the connection
            // callback held back for FREEMAN devices is published.
            this.revisionSupported = (minimumRevision == it || Version.isNewerVersion(minimumRevision, it))
            this.connectionStates.onNext(BLEDevice.ConnectionState.CONNECTED)
        }, {
            Log.e(TAG, "Error occurred: $it, message: ${it.message}")
            this.bleConnectionManager.disconnectCurrentDevice()
            this.connectionManager.connect(device, true)
        })
        // The read is requested only after subscribing, so the reply reaches the timeout chain.
        versionReader?.readFirmwareVersion()
    }

    private fun subscribeGattStreams() {
        val connections = gattWrapper?.observeActionButtonConfig()?.observeOn(AndroidSchedulers.mainThread())
        // Null configs are ignored. A config with a player action connects the player and starts
        // playback if it is not already connected, and any other config disconnects it.
        gattConnectionSubscription = connections?.subscribe { config: ABConfig? ->
            if (config != null) {
                if (ABUtils.hasCustomSpotifyAction(config)) {
                    if (!spotifyController.isConnected()) {
                        spotifyController.connectAndPlay()
                    }
                } else {
                    spotifyController.disconnect()
                }
            }
        }
        val actions = gattWrapper?.observeActionButtonEvent()?.observeOn(AndroidSchedulers.mainThread())
        // For player actions the URI comes from per-button preferences when the controller reports
        // the feature bit, otherwise from per-device preferences. When the player is not
        // connected, connectAndPlay receives the URI even if it is null; when it is connected,
        // play runs only for a non-null URI.
        gattActionSubscription = actions?.subscribe { e: ABEvent ->
            if (ABUtils.isCustomSpotify(e.actionId)) {
                // Feature bit that selects per-button Spotify data
                val uri: String? = if (connectionManager.supportsFeature(
                        device, 536870912L
                    )
                ) {
                    val spotifyData = CommonPreferences(this).getMultipleSpotifyData(
                        device.deviceId,
                        ABUtils.ABNumber.fromId(e.buttonId),
                        e.actionType
                    )
                    spotifyData?.uri
                } else {
                    val spotifyData = CommonPreferences(this).getSpotifyData(
                        device.deviceId, e.actionType
                    )
                    spotifyData?.uri
                }
                if (!spotifyController.isConnected()) {
                    spotifyController.connectAndPlay(uri)
                } else uri?.let { spotifyController.play(it) }
            } else {
                val uri: Uri
                // Only the two running actions open a deep link; other actions are ignored.
                when (e.actionId) {
                    ABUtils.ActionId.CUSTOM_ADIDAS_RUNNING_START_STOP -> {
                        uri = Uri.parse("com.runtastic.android://activity/start-or-stop?utm_source=adidas-headphones")
                        this.openDeepLink(uri)
                    }

                    ABUtils.ActionId.CUSTOM_ADIDAS_RUNNING_PAUSE_RESUME -> {
                        uri = Uri.parse("com.runtastic.android://activity/pause-or-resume?utm_source=adidas-headphones")
                        this.openDeepLink(uri)
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity starts from a service context. When no
     * app handles the URI, the exception is caught and noAppEvents lets the UI react.
     */
    private fun openDeepLink(uri: Uri) {
        try {
            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                data = uri
            }
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            noAppEvents.onNext(Unit)
        }
    }
}
