/*
 * Runs a forced firmware update for the connected headset and reports it through a Compose state
 * and a one-shot result event. startForceOta checks otaFlag and removes a copy of the connected
 * device retyped as ASLLANI with the given id as its address. It then marks the update in progress
 * and waits for the first firmware data before calling forceUpdate and observing the progress and
 * state streams. When the controller reports COMPLETED, the connected device is saved as current
 * and recent and the "asllaniRawId" entry is deleted. Only after that delete finishes does the
 * state become COMPLETED.
 */
package com.bramevel.adidasheadphones.ui.settings.ota.viewmodels

import android.app.Application
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.ble.settings.OTAController
import com.bramevel.adidasheadphones.model.ota.file.FWUpdateData
import com.bramevel.adidasheadphones.model.room.AdidasRepository
import com.bramevel.adidasheadphones.utils.getAdidasApplication
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.bleprotocol.ota.IOTAService
import connection.BleConnectionController
import com.bramevel.adidasheadphones.ui.utils.events.Event
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import mapper.DeviceMapper

private const val TAG = "ForceOTAViewModel"

class ForceOTAViewModel(context: Application) : AndroidViewModel(context) {

    val appContext: Application = context
    private val disposables: CompositeDisposable = CompositeDisposable()
    private val bleManager = BleConnectionController(appContext)
    private val otaController: OTAController? = bleManager.getOtaController()
    private val preferences: CommonPreferences = CommonPreferences(appContext)
    private var deviceDao: AdidasRepository? = getAdidasApplication(appContext).repository

    /**
     * Backed by MutableState so Compose readers recompose on each change; only setUpdateState
     * writes it.
     */
    private val updateState: MutableState<UpdateState> = mutableStateOf(UpdateState.NOT_STARTED)
    private val resultEvent: MutableLiveData<Event<Unit>> = MutableLiveData()

    init {
        otaController?.getTransferStatusStream()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe {
                onNetworkStateChanged(it)
            }?.also {
                disposables.add(it)
            }
    }

    private fun setUpdateState(state: UpdateState) {
        updateState.value = state
    }

    /**
     * Subscriptions made here go into disposables and are released in onCleared.
     */
    private fun observeOtaProgress() {
        otaController?.getProgressStream()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.distinctUntilChanged()
            ?.subscribe {
                logProgress(it)
            }?.also {
                disposables.add(it)
            }
        otaController?.getUpdateStateStream()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    onOtaStateChanged(it)
                },
                {
                    handleUpdateError(it)
                }
            )?.also {
                disposables.add(it)
            }
    }

    private fun logProgress(integer: Int?) {
        Log.d(TAG, "Current progress $integer")
    }

    enum class UpdateState {
        NOT_STARTED,
        IN_PROGRESS,
        COMPLETED,
        MISSING_NETWORK
    }

    /**
     * forceUpdate is requested before the progress and state streams are subscribed.
     */
    private fun onFirmwareDataReady(data: FWUpdateData) {
        Log.d(TAG, "Software data ready. Time to start OTA!")
        otaController?.forceUpdate()
        observeOtaProgress()
    }

    private fun onNetworkStateChanged(b1: Boolean) {
        // Only a lost network before the update starts changes the state; a false value while
        // IN_PROGRESS leaves it IN_PROGRESS.
        if (!b1 && getUpdateState() == UpdateState.NOT_STARTED) {
            setUpdateState(UpdateState.MISSING_NETWORK)
        }
    }

    private fun handleUpdateError(e1: Throwable) {
        Log.e(TAG, "handleUpdateError ${e1.message}")
        // State stream errors leave updateState untouched and only post a result event.
        resultEvent.postValue(Event(Unit))
    }

    private fun onOtaStateChanged(state: IOTAService.UpdateState) {
        Log.i(TAG, "New OTA state: $state")

        // Other controller states are only logged.
        if (state == IOTAService.UpdateState.COMPLETED) {
            Log.i(TAG, "OTA completed!")
            // With no connected device nothing is stored, no entry is deleted and the state never
            // reaches COMPLETED.
            bleManager.getConnectedDevice()?.let {

                // Store as supported device before removing `asllaniRawId`
                Log.d(TAG, "Store supported device")
                preferences.saveCurrentDevice(it)
                deviceDao?.insertRecentDevice(DeviceMapper.toRecentDevice(it))

                // The delete runs on the io scheduler and reports on the main thread; success and
                // failure both end in COMPLETED.
                deviceDao?.deleteRecentDeviceById("asllaniRawId")
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(
                        {
                            onRawDeviceRemoved()
                        },
                        {
                            onRawDeviceRemoveError(it)
                        }
                    )
            }
        }
    }

    private fun onRawDeviceRemoved() {
        Log.d(TAG, "Raw device removed")
        setUpdateState(UpdateState.COMPLETED)
    }

    private fun onRawDeviceRemoveError(e1: Throwable) {
        Log.e(TAG, "Could not remove RAW device: ${e1.message}")
        setUpdateState(UpdateState.COMPLETED)
    }

    fun startForceOta(deviceId: String) {

        // A missing controller (null flag) and a false flag both count as missing network, and the
        // method returns before any device is removed.
        if (otaController?.getOtaFlag() != true) {
            setUpdateState(UpdateState.MISSING_NETWORK)
            return
        }

        // copy keeps every other field of the connected device and changes only type and
        // address.
        val rawAsllani: BLEDevice? =
            bleManager.getConnectedDevice()?.copy(
                deviceType = BLEDevice.Type.ASLLANI, address = deviceId
            )
        // If no device is connected the call does nothing and the state stays as it was.
        rawAsllani?.let { device ->
            bleManager.resetDevice(device)
            setUpdateState(UpdateState.IN_PROGRESS)

            // Start fetching FW data
            bleManager.getService()?.deviceSettings?.observeFwData(device.deviceType)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.take(1)
                ?.subscribe {
                    onFirmwareDataReady(it)
                }

            // The firmware data observer is already subscribed when metadata for ASLLANI is
            // requested.
            bleManager.getService()?.deviceSettings?.fetchMetadata(BLEDevice.Type.ASLLANI)
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * Cancelling the transfer does not change updateState here.
     */
    fun abortOta() {
        Log.d(TAG, "Abort OTA")
        otaController?.cancelTransfer()
    }

    fun getResultEvent(): LiveData<Event<Unit>> {
        return resultEvent
    }

    fun getUpdateState(): UpdateState {
        return updateState.value
    }

    /**
     * True only after the raw device delete has finished, whether it succeeded or failed.
     */
    val isCompleted: Boolean
        get() = getUpdateState() == UpdateState.COMPLETED

}
