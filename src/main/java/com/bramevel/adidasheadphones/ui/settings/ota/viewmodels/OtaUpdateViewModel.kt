/*
 * Drives the firmware over-the-air update screen by watching the BLE service, then the device
 * connection, and republishing the OTA controller's streams as LiveData for the UI. Once the
 * service connects, a connected device feeds its battery, transfer, reconnect and version streams
 * into the update info. An update that is already running is reattached and announced through a
 * restore event. Starting an update waits for the service, then triggers the controller and
 * follows progress and state until completion, abort or error. Subscriptions are split by lifetime
 * into connection, device and update composites.
 */
package com.bramevel.adidasheadphones.ui.settings.ota.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.battery.model.BatteryLevel
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.analytics.AnalyticsTracker
import com.bramevel.adidasheadphones.analytics.EventDeviceType
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.ble.settings.OTAController
import com.bramevel.adidasheadphones.model.common.BatteryInfoProvider
import com.bramevel.adidasheadphones.ui.settings.ota.UpdateStatus
import com.bramevel.adidasheadphones.ui.utils.events.FirmwareUpdateState
import com.bramevel.adidasheadphones.utils.getAdidasApplication
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.bleprotocol.ota.IOTAService
import com.bramevel.bleprotocol.ota.IOTAService.UpdateState
import connection.BleConnectionController
import com.bramevel.adidasheadphones.ui.utils.events.Event
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

private const val TAG = "OTAViewModel"

class OtaUpdateViewModel(val context: Application) : AndroidViewModel(context) {

    /**
     * Set true only on UPLOADING_TO_DEVICE; set false by errors, REBOOT_NEEDED, abortOta and every
     * updateVersionText reset.
     */
    val updateInProgress = MutableLiveData<Boolean>()

    val updateProgress = MutableLiveData<Int>()

    /**
     * Receives only terminal outcomes: COMPLETED, ABORTED or FAILED holders.
     */
    val updateStateLiveData = MutableLiveData<Event<FirmwareUpdateState>>()

    private val _updateInfo = MutableLiveData<UpdateStatus>()
    val updateInfo: LiveData<UpdateStatus>
        get() = _updateInfo

    private val _uiState = MutableLiveData<FirmwareUpdateStatus>()
    val uiState: LiveData<FirmwareUpdateStatus>
        get() = _uiState

    private val _cancelVisible = MutableLiveData<Boolean>()
    val cancelVisible: LiveData<Boolean>
        get() = _cancelVisible

    /**
     * One-shot signal, wrapped in Event, that an update was already running when the service
     * connected.
     */
    private val _restoreEvent = MutableLiveData<Event<Unit>>()
    val restoreEvent: LiveData<Event<Unit>>
        get() = _restoreEvent

    private val _softwareVersion = MutableLiveData<String>()
    val softwareVersion: LiveData<String>
        get() = _softwareVersion

    /**
     * Holds the service-status, connection-state and cancel-availability subscriptions and is
     * cleared only in onCleared.
     */
    private val connectionDisposables = CompositeDisposable()
    /**
     * Holds the progress, update-state and start-on-connect subscriptions.
     */
    private val updateDisposables = CompositeDisposable()
    /**
     * Holds per-connection streams; it is cleared on every DISCONNECTED so the next CONNECTED
     * subscribes afresh.
     */
    private val deviceDisposables = CompositeDisposable()

    private val analyticsTracker: AnalyticsTracker = context.getAdidasApplication().analyticsTracker

    private val bleService = BleConnectionController(context)

    /**
     * May be null; every use goes through safe calls, so with no controller all streams and
     * commands do nothing.
     */
    private val otaController: OTAController? = bleService.getOtaController()

    val deviceType: BLEDevice.Type?
        get() = otaController?.getDeviceType()

    /**
     * Service observation starts at construction, and the reset leaves progress at 0 and the
     * in-progress flag false before any stream emits.
     */
    init {
        observeServiceConnection()
        updateVersionText()
    }

    /**
     * Runs for an error on the update-state stream, which ends that subscription; it records
     * ota_failed and publishes FAILED without inspecting the throwable.
     */
    private fun handleError(@Suppress("UNUSED_PARAMETER") throwable: Throwable) {
        updateInProgress.value = false
        analyticsTracker.track(
            "ota_failed",
            EventDeviceType.from(otaController?.getDeviceType())
        )
        updateStateLiveData.value = Event(FirmwareUpdateState.FAILED)
    }

    /**
     * Only four states change the UI; any other state is logged and ignored.
     */
    private fun handleUpdateState(updateState: UpdateState) {
        Log.i(TAG, "New OTA state = $updateState")
        when (updateState) {
            UpdateState.UPLOADING_TO_DEVICE -> {
                Log.i(TAG, "Start upload to device")
                updateInProgress.value = true
            }
            UpdateState.COMPLETED -> {
                Log.i(TAG, "OTA completed!")
                analyticsTracker.track(
                    "ota_finished",
                    EventDeviceType.from(otaController?.getDeviceType())
                )
                updateStateLiveData.value = Event(FirmwareUpdateState.COMPLETED)
                // COMPLETED and ABORTED both clear this preference and go through
                // updateVersionText, which drops progress back to 0.
                CommonPreferences(context).setFwUpdateUiShown(false)
                updateVersionText()
            }
            UpdateState.ABORTED -> {
                Log.i(TAG, "OTA aborted!")
                analyticsTracker.track(
                    "ota_canceled",
                    EventDeviceType.from(otaController?.getDeviceType())
                )
                updateStateLiveData.value = Event(FirmwareUpdateState.ABORTED)
                CommonPreferences(context).setFwUpdateUiShown(false)
                updateVersionText()
            }
            // Clears the in-progress flag while the device reboots; the log ties this to hiding
            // the cancel button.
            UpdateState.REBOOT_NEEDED -> {
                Log.i(TAG, "Device will reboot; hide cancel button to avoid troubles")
                updateInProgress.value = false
            }
            else -> {
                // ignore other events
            }
        }
    }

    /**
     * Cancel visibility follows the controller's combinedStatus on the main thread and lives as
     * long as connectionDisposables.
     */
    private fun observeCancelAvailability() {
        otaController?.getCombinedStatus()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { isCancelAvailable -> setCancelVisible(isCancelAvailable) }
            ?.let(connectionDisposables::add)
        otaController?.loadConnectedDevices()
    }

    private fun setCancelVisible(isCancelAvailable: Boolean) {
        _cancelVisible.value = isCancelAvailable
    }

    /**
     * There is no observeOn here, so onServiceConnected runs on the emitting thread, and the
     * restore event uses postValue, which delivers on the main thread from any thread.
     */
    private fun observeServiceConnection() {
        bleService.observeServiceStatus()
            .subscribe(::onServiceConnected)
            .let { connectionDisposables.add(it) }
    }

    /**
     * A false emission does nothing and leaves existing subscriptions in place; the progress
     * streams are reattached only when the controller reports isUpdating true.
     */
    private fun onServiceConnected(isServiceConnected: Boolean) {
        if (isServiceConnected) {
            observeConnectionState()
            if (otaController?.isUpdating() == true) {
                Log.d(TAG, "OTA is in progress, try to restore")
                observeUpdateProgress()
                _restoreEvent.postValue(Event(Unit))
            } else {
                observeCancelAvailability()
            }
        }
    }

    /**
     * Resets progress, then picks the headphones or TWS paragraph with isHeadphones; with a null
     * deviceType the version text stays unchanged.
     */
    private fun updateVersionText() {
        updateInProgress.value = false
        updateProgress.value = 0
        deviceType?.let {
            _softwareVersion.value = Sydalio.getStringForView(
                getApplication<Application>().resources,
                if (UpdateStatus.isHeadphones(it)) {
                    R.string.software_update_available_paragraph_headphones
                } else {
                    R.string.software_update_available_paragraph_tws
                }
            )
        }
    }

    /**
     * combineLatest emits only after all three streams have produced a value, then rebuilds the
     * status on any later emission; values reach buildUiState in order battery, transfer status,
     * reconnect status.
     */
    private fun observeUpdateAvailability() {
        deviceType?.let {
            val batteryInfoProvider: BatteryInfoProvider? = otaController
            val batteryLevelsObservable = batteryInfoProvider?.getBatteryLevels()
            val transferStateObservable = otaController?.getTransferStatusStream()
            val reconnectStateObservable = otaController?.getReconnectStatusStream()
            Observable.combineLatest(
                batteryLevelsObservable, transferStateObservable, reconnectStateObservable
            ) { batteryLevel, isInternetConnected, isUpdateAvailable ->
                buildUiState(it, batteryLevel, isInternetConnected, isUpdateAvailable)
            }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(::publishUiState)
                .also { deviceDisposables.add(it) }
            batteryInfoProvider?.requestBatteryUpdate()
        }
    }

    /**
     * Only the numeric overallLevel of BatteryLevel is passed into UpdateStatus.
     */
    private fun buildUiState(
        deviceType: BLEDevice.Type,
        batteryLevel: BatteryLevel,
        isInternetConnected: Boolean,
        isUpdateAvailable: Boolean
    ): UpdateStatus {
        return UpdateStatus(
            getApplication<Application>().resources,
            deviceType, batteryLevel.overallLevel,
            isInternetConnected, isUpdateAvailable
        )
    }

    /**
     * Each new status also pushes its otaBatteryThreshold to IOTAService.batteryLevelThrd,
     * replacing the previous value.
     */
    private fun publishUiState(updateStatus: UpdateStatus) {
        _updateInfo.value = updateStatus
        IOTAService.batteryLevelThrd = updateStatus.otaBatteryThreshold
    }

    /**
     * distinctUntilChanged drops repeats, so CONNECTED, CONNECTED, DISCONNECTED, CONNECTED arrives
     * as CONNECTED, DISCONNECTED, CONNECTED, which subscribes the device streams twice with a
     * clear in between.
     */
    private fun observeConnectionState() {
        bleService.observeConnectionState()
            ?.distinctUntilChanged()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(::onConnectionStateChanged)
            ?.let { connectionDisposables.add(it) }
    }

    /**
     * Any other state, including null, leaves the current subscriptions as they are.
     */
    private fun onConnectionStateChanged(connectionState: BLEDevice.ConnectionState?) {
        when (connectionState) {
            BLEDevice.ConnectionState.DISCONNECTED -> deviceDisposables.clear()
            BLEDevice.ConnectionState.CONNECTED -> {
                observeUpdateAvailability()
                observeVersion()
            }
            else -> Unit
        }
    }

    /**
     * Each emitted version becomes FirmwareUpdateStatus.Available in uiState.
     */
    private fun observeVersion() {
        otaController?.getVersionStream()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(::publishVersion)
            ?.let { deviceDisposables.add(it) }
    }

    private fun publishVersion(version: String) {
        _uiState.value = FirmwareUpdateStatus.Available(version)
    }

    /**
     * Progress repeats are dropped, so 42, 42, 43 publishes 42 then 43. Both subscriptions sit in
     * updateDisposables, so clearUpdateDisposables stops them.
     */
    private fun observeUpdateProgress() {
        // progress
        otaController?.getProgressStream()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.distinctUntilChanged()
            ?.subscribe(::publishProgress)
            ?.let { updateDisposables.add(it) }

        // update state
        otaController?.getUpdateStateStream()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(::handleUpdateState, ::handleError)
            ?.let { updateDisposables.add(it) }
    }

    private fun publishProgress(progress: Int) {
        updateProgress.value = progress
    }

    /**
     * Public entry that starts an update once the service is up; every true emission tracks
     * ota_started, calls startUpdate and adds another progress and state subscription pair.
     */
    fun observeStartOnConnect() {
        bleService.observeServiceStatus()
            .subscribe(::onStartServiceConnected)
            .let { updateDisposables.add(it) }
    }

    private fun onStartServiceConnected(isServiceConnected: Boolean) {
        if (isServiceConnected) {
            analyticsTracker.track(
                "ota_started",
                EventDeviceType.from(otaController?.getDeviceType())
            )
            otaController?.startUpdate()
            observeUpdateProgress()
        }
    }

    /**
     * Clears device, then connection, then update subscriptions; the last step also resets the
     * version text.
     */
    private fun clearAllDisposables() {
        deviceDisposables.clear()
        connectionDisposables.clear()
        clearUpdateDisposables()
    }

    private fun clearUpdateDisposables() {
        updateDisposables.clear()
        updateVersionText()
    }

    /**
     * Returns null when there is no controller, so callers get a nullable Boolean.
     */
    fun isOtaInProgress() = otaController?.isUpdating()

    /**
     * Marks uiState NotAvailable before calling readFirmwareVersion on the controller.
     */
    fun beginUpdate() {
        _uiState.value = FirmwareUpdateStatus.NotAvailable
        otaController?.readFirmwareVersion()
    }

    fun onUpdateFailed() {
        Log.w(TAG, "Implement onUpdateFailed")
    }

    override fun onCleared() {
        super.onCleared()
        clearAllDisposables()
    }

    /**
     * Drops the in-progress flag at once, before any ABORTED state arrives; that state, if
     * emitted, records ota_canceled and resets the version text.
     */
    fun abortOta() {
        Log.d(TAG, "Abort OTA")
        updateInProgress.value = false
        otaController?.cancelTransfer()
    }
}
