/*
 * Home-screen view model that tracks the connected headphone over BLE and exposes its state to the
 * UI as LiveData: battery, playback info, noise-control mode, connection flags and the device
 * image. Control starts in init, which waits for the device service, then observes connection
 * state; each CONNECTED event starts the battery, audio, noise-control and session observers and,
 * for devices with the pairing feature, schedules background work once a serial number is stored.
 * All Rx subscriptions go into one CompositeDisposable, which is cleared in onCleared. Public
 * methods forward user actions to the device controllers and log analytics.
 */
package com.bramevel.adidasheadphones.ui.home.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import app.battery.model.BatteryLevel
import app.battery.model.BatteryStatus
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.analytics.EventDeviceType
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.battery.ChargingStatus
import com.bramevel.adidasheadphones.model.battery.DeviceBatteryType
import com.bramevel.adidasheadphones.model.ble.home.DeviceFeatureController
import com.bramevel.adidasheadphones.model.ble.settings.ChargingSettingsController
import com.bramevel.adidasheadphones.model.workmanager.PlayTimeDailyNotification
import com.bramevel.adidasheadphones.model.workmanager.PlayTimeWeeklyNotification
import com.bramevel.adidasheadphones.model.workmanager.SolarDataSync
import com.bramevel.adidasheadphones.ui.settings.noiseControl.AncController
import com.bramevel.adidasheadphones.ui.utils.ImageType
import com.bramevel.adidasheadphones.utils.adidasApplication
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.AudioControlCommand
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.SongInfo
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.anc.AncConfigData
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.uicomponents.anctoggle.ANCToggle
import connection.BleConnectionController
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import app.tiles.FeatureTile

/**
 * Every LiveData field is written on the main thread through observeOn(mainThread), except where
 * noted, so observers never see updates from background threads.
 */
class HomeViewModel(context: Application) : AndroidViewModel(context) {
    val batteryInfo = MutableLiveData<BatteryStatus>()
    /**
     * Starts at UNKNOWN and is replaced with the controller's type on each CONNECTED state.
     */
    val batteryType = MutableLiveData(DeviceBatteryType.UNKNOWN)
    /**
     * True from CONNECTED until the first combined charging and battery value arrives in
     * observeDeviceData.
     */
    val batteryLoading = MutableLiveData<Boolean>()

    val deviceImage = MutableLiveData<Int>()
    val deviceState = MutableLiveData<SongInfo>()
    val audioControlCommand = MutableLiveData<AudioControlCommand>()

    val connecting = MutableLiveData<Boolean>()
    val ancToggleType = MutableLiveData<ANCToggle.ToggleType>()
    val connected = MutableLiveData<Boolean>()
    val ancButtonType = MutableLiveData<ANCToggle.ButtonType>()
    /**
     * Writable only inside the view model; the UI reads it through the read-only sessionReady view
     * below.
     */
    private val sessionReadyData = MutableLiveData<Boolean>()
    val sessionReady: LiveData<Boolean>
        get() = sessionReadyData

    private val analyticsTracker = context.adidasApplication.analyticsTracker
    private val deviceManager = DeviceFeatureController(context)
    private val noiseControl = AncController(BleConnectionController(context))
    private val deviceSettings = ChargingSettingsController(context)
    /**
     * Shared by every subscription in the class; nothing is removed singly, so subscriptions made
     * on repeated CONNECTED events accumulate until onCleared.
     */
    private val disposables = CompositeDisposable()
    private val connectionStateSubscription = SerialDisposable().also { disposables.add(it) }

    val appContext = context

    /**
     * Builds a new list on every read, so tiles reflect the device capabilities at the time of
     * access.
     */
    val homeTiles: ArrayList<FeatureTile>
        get() = createHomeTiles()

    /**
     * Connection-state observation is deferred until the service reports true, because the device
     * controller can only be queried once its service is bound; a false emission does nothing.
     */
    init {
        disposables.add(deviceManager.observeConnectionState().subscribe {
            if (it) {
                observeConnectionState()
            }
        })
    }

    /**
     * Counts all three connected sub-states as connected, so the connected flag stays true while
     * services are being discovered or registered.
     */
    private fun isConnectedState(state: BLEDevice.ConnectionState) =
        state == BLEDevice.ConnectionState.CONNECTED || state == BLEDevice.ConnectionState.CONNECTED_REGISTERED ||
            state == BLEDevice.ConnectionState.CONNECTED_SERVICES_DISCOVERED

    /**
     * Always returns the action tile and the equalizer tile in that order, plus the solar tile
     * only when the pairing feature is present.
     */
    private fun createHomeTiles(): ArrayList<FeatureTile> {
        // Priority order: a device with playback control gets the action-button tile even if it
        // also has spatial audio; only without both does it fall back to the custom-action tile.
        // All three share the same subtitle and icon.
        val actionButtonTile = if (hasActionButton()) {
            FeatureTile(
                featureId = 1048576L,
                tileHeader = Sydalio.getStringForView(
                    appContext.resources,
                    R.string.home_tile_action_button_uc,
                ),
                tileValue = Sydalio.getStringForView(
                    appContext.resources,
                    R.string.home_tile_action_button_custom_uc,
                ),
                iconId = R.drawable.ic_action_button,
            )
        } else if (hasTouchControls()) {
            FeatureTile(
                featureId = 562949953421312L,
                tileHeader = Sydalio.getStringForView(
                    appContext.resources,
                    R.string.settings_touch_control_uc,
                ),
                tileValue = Sydalio.getStringForView(
                    appContext.resources,
                    R.string.home_tile_action_button_custom_uc,
                ),
                iconId = R.drawable.ic_action_button,
            )
        } else {
            FeatureTile(
                featureId = 536870912L,
                tileHeader = Sydalio.getStringForView(
                    appContext.resources,
                    R.string.home_tile_custom_action_uc,
                ),
                tileValue = Sydalio.getStringForView(
                    appContext.resources,
                    R.string.home_tile_action_button_custom_uc,
                ),
                iconId = R.drawable.ic_action_button,
            )
        }
        // The tile id depends on hasGlobalFeature, while the title and subtitle are fixed.
        val equalizerTile = FeatureTile(
            featureId = if (deviceManager.hasGlobalFeature()) 8388608L
            else 8796093022208L,
            tileHeader = Sydalio.getStringForView(
                appContext.resources,
                R.string.home_tile_equalizer_uc,
            ),
            tileValue = Sydalio.getStringForView(
                appContext.resources,
                R.string.sound_profile_flat_uc,
            ),
            iconId = R.drawable.ic_equalizer,
        )
        val result = arrayListOf(actionButtonTile, equalizerTile)

        // Gated on the same pairing feature that gates background work scheduling.
        if (deviceManager.hasPairingFeature()) {
            val solarTile = FeatureTile(
                featureId = 549755813888L,
                tileHeader = Sydalio.getStringForView(
                    getApplication<Application>(), R.string.home_solar_tile_data_tile_title,
                ),
                tileValue = "",
                iconId = 0,
            )
            result.add(solarTile)
        }
        return result
    }

    /**
     * Enqueues a periodic job of 24 units of the worker's period unit, starting after the delay
     * its companion computes; without the pairing feature any queued job with this tag is
     * cancelled instead.
     */
    private fun schedulePlayTimeDailyWork() {
        if (deviceManager.hasPairingFeature()) {
            val workRequest = PeriodicWorkRequest.Builder(
                PlayTimeDailyNotification::class.java,
                24L,
                PlayTimeDailyNotification.periodUnit,
            ).setInitialDelay(
                PlayTimeDailyNotification.computeInitialDelay(),
                PlayTimeDailyNotification.delayUnit,
            ).addTag("PlayTimeDailyNotification").build()
            enqueueWork(workRequest, "PlayTimeDailyNotification")
        } else {
            cancelWork("PlayTimeDailyNotification")
        }
    }

    private fun scheduleSolarDataSync() {
        if (deviceManager.hasPairingFeature()) {
            // Repeats every 1 hourUnit and first runs after 30 secondUnit.
            val workRequest = PeriodicWorkRequest.Builder(
                SolarDataSync::class.java, 1L, SolarDataSync.hourUnit,
            ).setInitialDelay(30L, SolarDataSync.secondUnit)
                .addTag("SolarDataSync").build()
            enqueueWork(workRequest, "SolarDataSync")
        } else {
            cancelWork("SolarDataSync")
        }
    }

    /**
     * Called only after a serial number is known, from fetchSerialNumberIfNeeded.
     */
    private fun scheduleAllWork() {
        scheduleSolarDataSync()
        schedulePlayTimeDailyWork()
        schedulePlayTimeWeeklyWork()
    }

    /**
     * Same pattern as the daily job, with a period of 7 units and an initial delay computed from
     * the app context.
     */
    private fun schedulePlayTimeWeeklyWork() {
        if (deviceManager.hasPairingFeature()) {
            val workRequest = PeriodicWorkRequest.Builder(
                PlayTimeWeeklyNotification::class.java,
                7L,
                PlayTimeWeeklyNotification.periodUnit,
            ).setInitialDelay(
                PlayTimeWeeklyNotification.computeInitialDelay(appContext),
                PlayTimeWeeklyNotification.delayUnit,
            ).addTag("PlayTimeWeeklyNotification").build()
            enqueueWork(workRequest, "PlayTimeWeeklyNotification")
        } else {
            cancelWork("PlayTimeWeeklyNotification")
        }
    }

    /**
     * Plain enqueue does not replace earlier requests, so work with the same tag is cancelled
     * first; each request also carries this tag, so rescheduling on every connect leaves only the
     * newest copy.
     */
    private fun enqueueWork(workRequest: WorkRequest, tag: String) {
        cancelWork(tag)
        Log.d(TAG, "scheduleWork $tag")
        WorkManager.getInstance(appContext).enqueue(workRequest)
    }

    /**
     * The toggle type is published even when ANC is unsupported, so the UI can lay out the
     * control; the mode subscription and monitoring run only when ANC is supported.
     */
    private fun observeAncConfig() {
        ancToggleType.value = noiseControl.toggleType
        if (noiseControl.isAncSupported()) {
            noiseControl.combineAncConfig()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { value ->
                    value ?: return@subscribe
                    // Inverse of the mapping in setAncMode: PLAYBACK_ONLY shows OFF, CANCELLING
                    // shows ANC, TRANSPARENCY shows MONITOR.
                    val currentState = when (value) {
                        AncConfigData.PLAYBACK_ONLY -> ANCToggle.ButtonType.OFF
                        AncConfigData.CANCELLING -> ANCToggle.ButtonType.ANC
                        AncConfigData.TRANSPARENCY -> ANCToggle.ButtonType.MONITOR
                    }
                    ancButtonType.value = currentState
                }?.let { disposables.add(it) }
            // Monitoring is stopped before it is started, so a second CONNECTED event does not
            // start it twice.
            stopAncMonitoring()
            noiseControl.startMonitoring()
        }
    }

    /**
     * Repeated identical states are filtered out, so each distinct transition runs its branch
     * once; e.g. CONNECTED, CONNECTED, DISCONNECTED yields two updates.
     */
    private fun observeConnectionState() {
        deviceManager.observeConnectionState2()
            ?.distinctUntilChanged()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { state ->
                connected.value = isConnectedState(state)
                when (state) {
                    BLEDevice.ConnectionState.DISCONNECTED -> {
                        connecting.value = false
                        // The session is marked not ready on disconnect; it becomes ready again
                        // only when the update-available stream emits after reconnecting.
                        sessionReadyData.value = false
                    }

                    BLEDevice.ConnectionState.CONNECTING -> {
                        connecting.value = false
                    }

                    // Battery type is set before loading starts so the UI knows what kind of
                    // battery view to show while waiting for the first reading.
                    BLEDevice.ConnectionState.CONNECTED -> {
                        batteryType.value = deviceManager.batteryType
                        batteryLoading.value = true
                        observeDeviceData()
                        connecting.value = true
                        observeAncConfig()
                        fetchSerialNumberIfNeeded()
                    }

                    else -> {}
                }
                // Runs for every distinct state, including the ones the when ignores, because the
                // image can depend on the current device.
                updateDeviceImage()
            }?.let { connectionStateSubscription.set(it) }
    }

    private fun observeDeviceData() {
        // combineLatest emits only after both charging status and battery level have emitted at
        // least once, then again on every later change of either, each time pairing the newest of
        // each.
        Observable.combineLatest(
            deviceSettings.observeChargingStatus(),
            deviceManager.getBatteryLevels(),
            BiFunction<ChargingStatus, BatteryLevel, BatteryStatus> { chargingStatus, battery ->
                BatteryStatus(battery, chargingStatus)
            }
        )
            .observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { status ->
                batteryInfo.value = status
                batteryLoading.value = false
            }?.let { disposables.add(it) }
        // Both audio streams may be null from the controller; the safe calls then skip the
        // subscription without error.
        deviceManager.observeAudioStatus()?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
            deviceState.value = it
        }?.let { disposables.add(it) }
        deviceManager.observeAudioCommands()?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
            audioControlCommand.value = it
        }?.let { disposables.add(it) }

        // The refresh and charging-info request are sent after the subscriptions exist, so their
        // replies are not missed.
        deviceManager.requestBatteryUpdate()
        if (deviceSettings.isChargingFeatureSupported()) {
            deviceSettings.requestChargingInfo()
        }
        observeSessionReady()
    }

    /**
     * The subscription is set up before readFirmwareVersion and checkFirmwareUpdate, so their results
     * reach sessionReadyData.
     */
    private fun observeSessionReady() {
        deviceManager.observeUpdateAvailable()?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
            sessionReadyData.value = it
        }?.let { disposables.add(it) }

        deviceManager.readFirmwareVersion()
        deviceManager.checkFirmwareUpdate()
    }

    /**
     * A stored non-empty serial for the current device schedules work at once; otherwise the
     * serial is requested from the device, saved, and work is scheduled when it arrives. Nothing
     * happens without the pairing feature or a current device id.
     */
    private fun fetchSerialNumberIfNeeded() {
        if (deviceManager.hasPairingFeature()) {
            val prefs = CommonPreferences(appContext)
            deviceManager.getCurrentDevice()?.deviceId?.let { devId ->
                val serial = prefs.getSerialForDevice(devId)
                if (!serial.isNullOrEmpty()) {
                    scheduleAllWork()
                } else {
                    Log.d(TAG, "Need to fetch device serial number")
                    // This subscriber runs on the io scheduler rather than the main thread, so the
                    // preference write and WorkManager calls happen off the UI thread.
                    deviceManager.observeSerialNumber()?.observeOn(Schedulers.io())
                        ?.subscribe { serial ->
                            Log.d(TAG, "Serial number: $serial")
                            prefs.setSerialForDevice(deviceId = devId, serial = serial)
                            scheduleAllWork()
                        }?.let { disposables.add(it) }
                    deviceManager.readSerialNumber()
                }
            }
        }
    }

    /**
     * Cancels every job carrying this tag; cancelling when nothing is queued has no effect.
     */
    private fun cancelWork(tag: String) {
        Log.d(TAG, "cancelWork $tag")
        WorkManager.getInstance(appContext).cancelAllWorkByTag(tag)
    }

    private fun disposeSubscriptions() {
        // clear disposes current subscriptions but leaves the composite usable.
        disposables.clear()
        if (noiseControl.isAncSupported()) {
            noiseControl.release()
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposeSubscriptions()
    }

    /**
     * The public capability checks are thin wrappers over the device controller; hasActionButton
     * and hasTouchControls also choose the first home tile.
     */
    fun hasActionButton() = deviceManager.supportsPlaybackControl()

    fun hasTouchControls() = deviceManager.supportsSpatialAudio()

    fun hasAudioFeature() = deviceManager.supportsEqualizer()

    fun hasEqualizer() = deviceManager.hasGlobalFeature()

    /**
     * Every analytics event is tagged with the current device type.
     */
    fun logEvent(event: String) {
        analyticsTracker.trackEvent(event, EventDeviceType.from(deviceManager.getCurrentDeviceType()))
    }

    /**
     * The choice is sent to the device only; ancButtonType changes when the device reports the new
     * config through the subscription in observeAncConfig.
     */
    fun setAncMode(selectedButtonType: ANCToggle.ButtonType) {
        analyticsTracker.trackAncMode(selectedButtonType, EventDeviceType.from(deviceManager.getCurrentDeviceType()))

        val newConfig = when (selectedButtonType) {
            ANCToggle.ButtonType.OFF -> AncConfigData.PLAYBACK_ONLY
            ANCToggle.ButtonType.ANC -> AncConfigData.CANCELLING
            ANCToggle.ButtonType.MONITOR -> AncConfigData.TRANSPARENCY
        }
        noiseControl.setAncConfig(newConfig)
    }

    /**
     * Public so the UI can stop monitoring, for example when the screen is hidden; it does nothing
     * on devices without ANC.
     */
    fun stopAncMonitoring() {
        if (noiseControl.isAncSupported()) {
            noiseControl.stopMonitoring()
        }
    }

    /**
     * Publishes only when the image changes or was never set, so observers are not triggered by
     * repeated identical values.
     */
    fun updateDeviceImage() {
        val newImage = ImageType.HOME.getImage(deviceManager.getCurrentDevice())
        if (deviceImage.value == null || newImage != deviceImage.value) {
            deviceImage.value = newImage
        }
    }

    /**
     * Logged before sending, so the analytics event is recorded whether or not the device applies
     * the command.
     */
    fun sendAudioCommand(command: AudioControlCommand) {
        analyticsTracker.trackAudioCommand(command, EventDeviceType.from(deviceManager.getCurrentDeviceType()))
        deviceManager.sendAudioCommand(command)
    }

    /**
     * Sends a refresh request; the results arrive through the streams subscribed in
     * observeDeviceData.
     */
    fun refreshDevices() {
        deviceManager.requestBatteryUpdate()
    }

    /**
     * Delegates to the controller's audio-control reset; no LiveData is changed here.
     */
    fun requestDeviceReset() {
        deviceManager.resetAudioControl()
    }
}

/**
 * Logging tag for [HomeViewModel].
 */
private val TAG = "HomeViewModel"
