/*
 * Declares file-private constants for the onboarding view model: a logging tag, two timeouts, and
 * animation, scroll, fade, auto-advance and retry delays; and the view model the home activity and
 * its onboarding, home-connecting, force-update and device modals share. It drives the device
 * search, pairing, connection, forgetting and switching of devices and the force-update entry
 * through OnboardingController (the BLE service), CommonPreferences and the Room repository.
 */
package com.bramevel.adidasheadphones.ui.home.viewmodels

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bramevel.adidasheadphones.GlobalDirections
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.ble.home.BaseConnectionController.BtDeviceState
import com.bramevel.adidasheadphones.model.ble.home.OnboardingController
import com.bramevel.adidasheadphones.model.room.entity.RecentDevice
import com.bramevel.adidasheadphones.ui.common.BaseViewModel
import com.bramevel.adidasheadphones.ui.home.HomeFragmentDirections
import com.bramevel.adidasheadphones.ui.home.onboarding.DeviceListFragmentDirections
import com.bramevel.adidasheadphones.ui.home.onboarding.PermissionMissingFragmentDirections
import com.bramevel.adidasheadphones.ui.home.onboarding.SearchingFragmentDirections
import com.bramevel.adidasheadphones.ui.utils.AppUtils
import com.bramevel.adidasheadphones.ui.utils.ImageType
import com.bramevel.adidasheadphones.ui.utils.events.Event
import com.bramevel.adidasheadphones.utils.getAdidasApplication
import com.bramevel.bleprotocol.connectionservice.api.FeatureManager
import com.bramevel.bleprotocol.connectionservice.api.SdkFeature
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.sydalio.android.Sydalio
import connection.BleConnectionController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

private const val TAG = "OnboardingVM"
private const val TIMEOUT_SHORT = 20L
private const val TIMEOUT_LONG = 45L
private const val ANIMATION_DURATION_LONG = 2000L
private const val ANIMATION_DURATION = 1000L
private const val SCROLL_DELAY = 1000L
private const val FADE_DURATION = 700L
private const val AUTO_ADVANCE_DELAY = 5000L
private const val RETRY_DELAY = 1000L

/**
 * Device types whose pairing goes through the phone's fast pairing pop-up (the GFP screens); the
 * others are put into pairing mode by hand (EnablePairingModeFragment).
 */
private val FAST_PAIR_TYPES = setOf(
    BLEDevice.Type.OWENS, BLEDevice.Type.DUPLANTIS, BLEDevice.Type.KALLA, BLEDevice.Type.INFINITE,
    BLEDevice.Type.ASLLANI, BLEDevice.Type.FREEMAN, BLEDevice.Type.DESIR, BLEDevice.Type.ARNOLD
)

class OnboardingViewModel(application: Application) : BaseViewModel(application) {

    private val controller = OnboardingController(application)
    private val bleController = BleConnectionController(application)
    private val app = application.getAdidasApplication()
    private val handler = Handler(Looper.getMainLooper())
    private val disposables = CompositeDisposable()
    private var searchSubscription: Disposable? = null
    private var pairingSubscription: Disposable? = null

    /** The device picked for pairing; null when no pairing runs. */
    private var pairingDevice: BLEDevice? = null
    private var searchAddress: String? = null
    private val foundDevices = mutableListOf<BLEDevice>()

    val devices = MutableLiveData<List<BLEDevice>>()
    /** Emits when a button action found no app to handle it (the running app is not installed). */
    val pairedLiveData = MutableLiveData<Unit>()
    val connectedEvent = MutableLiveData<Boolean>()
    val disconnectedEvent = MutableLiveData<Event<Unit>>()
    val resetEvent = MutableLiveData<Event<Unit>>()
    val modeImage = MutableLiveData<Int>()
    val modalEvent = MutableLiveData<Event<ModalEvent>>()
    /** The device to use next after a forget or a switch; null when none is left. */
    val selectedDeviceLiveData = MutableLiveData<Event<BLEDevice?>>()
    val addDeviceLiveData = MutableLiveData<Event<BLEDevice?>>()
    val goHomeLiveData = MutableLiveData<Event<Unit>>()
    /** The address of a device that must update its firmware before it can be used. */
    val navigateToForceOTA = MutableLiveData<Event<String>>()
    val showForceOtaDialog = MutableLiveData<Event<String>>()
    val showUnsupportedPairing = MutableLiveData<Event<Unit>>()
    val reconnectToTheDevice = MutableLiveData<Event<BLEDevice>>()
    /** The connected device's name, for the home toolbar. */
    val toolbarTitle = MutableLiveData<String>()
    /** Asks the home screen to start the foreground service once a device is connected. */
    val foregroundServiceEvents = MutableLiveData<Event<Unit>>()
    /** True while a connection the user asked for (a device switch) runs. */
    private var manualConnect = false

    private val pairingModeEnabled = MutableLiveData<Event<Boolean>>()
    private val pairingFailed = MutableLiveData<Event<Boolean>>()
    private val foundDevice = MutableLiveData<Event<BLEDevice>>()

    private val searchTimeout = Runnable { onSearchTimeout() }

    init {
        disposables.add(controller.observeDeviceState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onDeviceState(it) }, { Log.e(TAG, "device state", it) }))
        // Bluetooth off, once the service is there (its stream tells changes only, so it starts with the
        // adapter's current state) or turned off later: the screens open the Bluetooth-off activity (message 1).
        disposables.add(bleController.observeServiceStatus().filter { it }.firstElement()
            .flatMapObservable { controller.observeClassicStatus()?.startWith(bleController.isClassicActive()) }
            .observeOn(AndroidSchedulers.mainThread()).filter { !it }
            .subscribe({ emitMessage(1) }, { Log.e(TAG, "adapter state", it) }))
        controller.observeServiceEvents()?.let { events ->
            disposables.add(events.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ pairedLiveData.value = Unit }, { Log.e(TAG, "service events", it) }))
        }
        // A returning user's stored headset is connected once the BLE service is bound.
        disposables.add(bleController.observeServiceStatus().filter { it }.firstElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ connectToCurrentDevice() }, { Log.e(TAG, "service status", it) }))
    }

    fun pairingModeEnabled(): LiveData<Event<Boolean>> = pairingModeEnabled

    fun pairingFailed(): LiveData<Event<Boolean>> = pairingFailed

    fun foundDevice(): LiveData<Event<BLEDevice>> = foundDevice

    val connectedAddress: String?
        get() = controller.getConnectedDevice()?.deviceId

    val connectedDevice: BLEDevice?
        get() = controller.getConnectedDevice()

    /** The device being paired, else the stored one. */
    fun currentDevice(): BLEDevice? = pairingDevice ?: commonPreferences.getCurrentDevice()

    fun getCurrentDeviceId(): String? = currentDevice()?.deviceId

    fun getDeviceName(): String? = currentDevice()?.deviceName

    fun hasSelectedDevice(): Boolean = currentDevice() != null

    fun canNavigateHome(): Boolean = hasConnectedDeviceName()

    /** Raw devices show the mode image and may need the force update; the others load assets. */
    fun supportModeAssetsFlow(): Boolean = currentDevice()?.deviceType != BLEDevice.Type.ASLLANI_RAW

    fun hintLine1Text(): String =
        Sydalio.getStringForView(getApplication<Application>(), R.string.enable_pairing_mode_hint_l1_rpt01)

    fun hintLine2Text(): String =
        Sydalio.getStringForView(getApplication<Application>(), R.string.enable_pairing_mode_hint_l2_rpt01)

    fun pairingImageResource(): Int = ImageType.PAIRING_INDICATION.getImage(currentDevice())

    fun loadModeImage() {
        modeImage.value = ImageType.HOME.getImage(currentDevice())
    }

    fun trackEvent(name: String) {
        app.analyticsTracker.trackEvent(name)
    }

    /** Searching: collects the devices found, moves to the list on the first, to "none found" on timeout. */
    fun startDeviceSearch(directConnectAddress: String?) {
        searchAddress = directConnectAddress
        foundDevices.clear()
        devices.value = emptyList()
        searchSubscription?.dispose()
        searchSubscription = controller.observeFoundDevices()
            .observeOn(AndroidSchedulers.mainThread())
            .filter { directConnectAddress == null || it.deviceId == directConnectAddress }
            .subscribe({ onDeviceFound(it) }, { Log.e(TAG, "search", it) })
        controller.startDevicesDiscovery(directConnectAddress)
        handler.removeCallbacks(searchTimeout)
        handler.postDelayed(searchTimeout, TimeUnit.SECONDS.toMillis(TIMEOUT_SHORT))
    }

    private fun onDeviceFound(device: BLEDevice) {
        if (foundDevices.any { it.deviceId == device.deviceId }) return
        foundDevices.add(device)
        devices.value = foundDevices.toList()
        if (foundDevices.size == 1) {
            handler.removeCallbacks(searchTimeout)
            emitNavigation(
                SearchingFragmentDirections.actionSearchingFragmentToDeviceListFragment()
                    .setDirectConnectAddress(searchAddress)
            )
        }
    }

    private fun onSearchTimeout() {
        controller.stopDevicesDiscovery()
        searchSubscription?.dispose()
        emitNavigation(SearchingFragmentDirections.actionSearchingFragmentToNoDevicesFoundFragment())
    }

    /** Permission granted on the permission-missing screen: search, for the given address if any, in its place. */
    fun startScan(deviceAddress: String?) {
        emitNavigation(PermissionMissingFragmentDirections.actionPermissionMissingFragmentToSearchingFragment().setDirectConnectAddress(deviceAddress))
    }

    /**
     * Pairing: a device picked in the list (or matching the direct-connect address). A headset that
     * advertises its pairing flag is watched for it: a Fast Pair one already in pairing mode gets the
     * "enabled" screen; a hand-paired one connects with the flag on and fails with it off or silent.
     */
    fun selectDeviceForPairing(device: BLEDevice) {
        trackEvent("device_selected")
        controller.stopDevicesDiscovery()
        searchSubscription?.dispose()
        pairingDevice = device
        pairingSubscription?.dispose()
        val fastPair = device.deviceType in FAST_PAIR_TYPES
        if (!fastPair) {
            emitNavigation(DeviceListFragmentDirections.actionDeviceListFragmentToEnablePairingModeFragment())
        } else if (!FeatureManager().isFeatureSupported(device.deviceType, SdkFeature.PAIRING_MODE_STATUS_ADV)) {
            return onPairingMode(device, false, true)
        }
        pairingSubscription = controller.pairDevice(device.deviceId)
            ?.timeout(TIMEOUT_LONG, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ onPairingMode(device, it, fastPair) }, { onPairingMode(device, false, fastPair) })
    }

    private fun onPairingMode(device: BLEDevice, enabled: Boolean, fastPair: Boolean) {
        if (fastPair) {
            emitNavigation(
                if (enabled) DeviceListFragmentDirections.actionDeviceListFragmentToEnabledPairingModeFragmentGFP()
                else DeviceListFragmentDirections.actionDeviceListFragmentToEnablePairingModeFragmentGFP()
            )
            return connectDevice(device, false)
        }
        pairingModeEnabled.value = Event(enabled)
        if (enabled) connectDevice(device, false) else pairingFailed.value = Event(true)
    }

    /** Connects a device; connection results come back through the controller's device state. */
    fun connectDevice(device: BLEDevice, autoConnect: Boolean) {
        manualConnect = autoConnect && connectedAddress != device.deviceId
        // A picked headset the service already reconnected (found by the search) brings no new state
        if (!autoConnect && connectedAddress == device.deviceId && controller.isConnected()) return onConnected()
        controller.connectDevice(device, autoConnect)
    }

    fun isManualConnect() = manualConnect

    /** On home: asks for background location once, unless the user turned the prompt off. */
    fun checkBackgroundPermission(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            !AppUtils.hasBackgroundLocationPermission(context) &&
            !commonPreferences.isBackgroundPermissionNeverAsk()
        ) {
            emitNavigation(HomeFragmentDirections.toRequestBackgroundPermission())
        }
    }

    private fun onDeviceState(state: BtDeviceState) {
        Log.d(TAG, "device state $state")
        // A switch runs through the old headset's drop and the new one's failed attempts, which the
        // previous-devices sheet reports (then reconnecting the old one): home stays and keeps that sheet open
        if (state != BtDeviceState.CONNECTING && state != BtDeviceState.CONNECTING_BONDED && state != BtDeviceState.DISCONNECTED) manualConnect = false
        when (state) {
            BtDeviceState.CONNECTED_CACHED, BtDeviceState.CONNECTED_NEW_DEVICE -> onConnected()
            BtDeviceState.DISCONNECTED ->
                if (manualConnect) modalEvent.value = Event(ModalEvent.MODAL_COLLAPSE_DISCONNECTED) else connectedEvent.value = false
            // The stored device not reached in time: the screens search for it (a disconnect alone shows connecting)
            BtDeviceState.TIMEOUT -> if (pairingDevice != null) {
                connectedEvent.value = false
                pairingFailed.value = Event(true)
            } else disconnectedEvent.value = Event(Unit)
            else -> {}
        }
    }

    private fun onConnected() {
        val device = controller.getConnectedDevice() ?: return
        val pairing = pairingDevice?.deviceId == device.deviceId
        pairingDevice = null
        commonPreferences.saveCurrentDevice(device)
        app.repository.insertRecentDevice(
            RecentDevice(device.deviceId, device.deviceName, device.deviceType, device.color, System.currentTimeMillis())
        )
        if (device.deviceType == BLEDevice.Type.ASLLANI_RAW) {
            if (controller.isDeviceBonded(device.address) == true) {
                showUnsupportedPairing.value = Event(Unit)
            } else {
                navigateToForceOTA.value = Event(device.deviceId)
            }
            // Paired by hand: the connecting screen follows either event, as for a stored raw headset
            if (pairing) emitNavigation(GlobalDirections.actionGlobalHomeConnectingFragment())
            return
        }
        connectedEvent.value = true
        toolbarTitle.value = device.deviceName
        foregroundServiceEvents.value = Event(Unit)
        if (pairing) {
            emitMessage(R.id.pairingDoneFragment)
        }
    }

    /** GFP "pair again": the device is forgotten next (onDeviceForgotten) and then searched for. */
    fun resetPairing() {
        pairingFailed.value = Event(false)
        controller.disconnectAll()
    }

    /**
     * After a forget: while pairing, look for the same device again and hand it on through
     * foundDevice; otherwise go on with the most recent device left.
     */
    fun onDeviceForgotten(recentDevice: RecentDevice?) {
        val device = pairingDevice ?: return switchToRecentDevice(recentDevice)
        searchSubscription?.dispose()
        searchSubscription = controller.observeFoundDevices()
            .observeOn(AndroidSchedulers.mainThread())
            .filter { it.deviceId == device.deviceId }
            .firstElement()
            .subscribe({ foundDevice.value = Event(it) }, { Log.e(TAG, "pair again", it) })
        controller.startDevicesDiscovery(device.deviceId)
    }

    /** Makes the recent device the current one; with none left, clears it and resets. */
    fun switchToRecentDevice(recentDevice: RecentDevice?) {
        if (recentDevice == null) {
            commonPreferences.clearCurrentDeviceInfo()
            controller.disconnectAll()
            selectedDeviceLiveData.value = Event(null)
            resetEvent.value = Event(Unit)
            return
        }
        val device = BLEDevice(
            recentDevice.type, recentDevice.name, recentDevice.color, recentDevice.address, recentDevice.address
        )
        commonPreferences.saveCurrentDevice(device)
        selectedDeviceLiveData.value = Event(device)
    }

    /**
     * A Fast Pair intent for another device: switch to it when known (and connect it, as the sheet and
     * the connecting screen do with a switched device; home has no such listener), else search for it.
     */
    fun lookupRecentDevice(address: String) {
        disposables.add(app.repository.getRecentDevice(address)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ switchToRecentDevice(it); connectToCurrentDevice() }, { emitNavigation(GlobalDirections.actionGlobalToSearchingFragment().setDirectConnectAddress(address)) }))
    }

    /** Back on the device list: the last pairing's failure is cleared; a pairing in progress goes on. */
    fun clearState() {
        pairingFailed.value = Event(false)
    }

    fun navigateHome() {
        if (canNavigateHome()) {
            goHomeLiveData.value = Event(Unit)
            emitNavigation(GlobalDirections.actionGlobalHomeFragment())
        }
    }

    fun navigateToOnboarding() {
        emitNavigation(GlobalDirections.actionGlobalToSearchingFragment())
    }

    fun onAddDeviceClicked() {
        controller.stopConnecting()
        navigateToOnboarding()
    }

    /** The forget dialog was cancelled: the current device stays. */
    fun emitAddDevice() {
        addDeviceLiveData.value = Event(currentDevice())
    }

    fun disconnectDevice() {
        controller.disconnectAll()
    }

    fun cancelClassicBonding() {
        currentDevice()?.let { controller.disconnectClassicDevice(it.address) }
    }

    fun startForceOta(deviceId: String) {
        navigateToForceOTA.value = Event(deviceId)
    }

    /** After a failed update: connect the device again, which leads back to the update. */
    fun restartForceOta() {
        currentDevice()?.let { reconnectToTheDevice.value = Event(it) }
    }

    /** Waits until the raw device is no longer paired in the system, then offers the update. */
    fun onUnsupportedPairingDisplayed() {
        val device = currentDevice() ?: return
        controller.observeBondedDevices()?.let { bonded ->
            disposables.add(bonded.observeOn(AndroidSchedulers.mainThread())
                .filter { list -> list.none { it.address == device.address } }
                .firstElement()
                .subscribe({ showForceOtaDialog.value = Event(device.deviceId) }, { Log.e(TAG, "bond state", it) }))
        }
    }

    /** Asks the system for its connected headsets (back from the Bluetooth settings); they arrive on observeBondedDevices. */
    fun loadConnectedDevices() = bleController.loadConnectedDevices()

    /** Leaving the search or pairing: stop searching and connect the stored device again if it is not. */
    override fun onRetry() {
        handler.removeCallbacks(searchTimeout)
        searchSubscription?.dispose()
        pairingSubscription?.dispose()
        if (controller.isDiscovering()) controller.stopDevicesDiscovery()
        connectToCurrentDevice()
    }

    /** Connects the stored device if it is not the connected one. */
    fun connectToCurrentDevice() {
        val device = commonPreferences.getCurrentDevice() ?: return
        if (connectedAddress != device.deviceId) connectDevice(device, true)
    }

    override fun releaseResources() {
        handler.removeCallbacks(searchTimeout)
        searchSubscription?.dispose()
        pairingSubscription?.dispose()
        disposables.clear()
        controller.disposeSubscriptions()
    }
}
