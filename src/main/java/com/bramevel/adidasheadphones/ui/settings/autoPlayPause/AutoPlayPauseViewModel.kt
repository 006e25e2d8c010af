/*
 * Reads and writes the headset's auto play/pause setting over BLE and exposes it as LiveData. When
 * the service status reports bound, it watches the GATT wrapper's wear-sensor action, then
 * requests settings, and stores each value on the main thread. A toggle rewrites bit 0 of the
 * sensor values, updates the LiveData at once and sends the result to the device. Every
 * subscription goes into one CompositeDisposable, which onCleared releases.
 */
package com.bramevel.adidasheadphones.ui.settings.autoPlayPause

import android.app.Application
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.WearSensorAction
import connection.BleConnectionController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import timber.log.Timber

@StabilityInferred(parameters = 0)
class AutoPlayPauseViewModel(context: Application) : AndroidViewModel(context) {

    private val bleServiceManager = BleConnectionController(context)
    private val disposables = CompositeDisposable()
    private var wearSensorDisposable: Disposable? = null

    /**
     * This stays null until the first read arrives, and while it is null setAutoPlayPauseEnabled
     * ignores toggles.
     */
    private val autoPlayPauseState: MutableLiveData<WearSensorAction> = MutableLiveData()

    init {
        disposables.add(
            bleServiceManager.observeServiceStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { isServiceBound ->
                    onServiceConnectionChanged(isServiceBound)
                }
        )
    }

    private fun onServiceConnectionChanged(isServiceBound: Boolean) {
        if (isServiceBound) {
            loadAutoPlayPauseSettings()
        }
    }

    // Bit 0 carries the play/pause action; the both-sensors value never keeps it
    private fun applyAutoPlayPauseFlag(
        wearSensorAction: WearSensorAction,
        isPlayPause: Boolean
    ): WearSensorAction = wearSensorAction.run {
        // Example: enabling with first 0x04, second 0x06 and both 0x03 gives 0x05, 0x07 and 0x02;
        // disabling 0x05, 0x07 and 0x02 gives 0x04, 0x06 and 0x02.
        if (isPlayPause)
            WearSensorAction(
                firstSensor or 1,
                secondSensor or 1,
                bothSensors and 0xfe
            )
        else WearSensorAction(
            firstSensor and 0xfe,
            secondSensor and 0xfe,
            bothSensors and 0xfe
        )
    }

    private fun loadAutoPlayPauseSettings() {
        // The observer is set up before requestSettings so the reply has a subscriber waiting. If
        // the service or gattWrapper is null, neither step happens.
        wearSensorDisposable?.let { disposables.remove(it) }
        bleServiceManager.getService()?.getGattWrapper()?.observeWearSensorAction()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { onSettingsReceived(it) },
                { onSettingsError(it) }
            )?.let { wearSensorDisposable = it; disposables.add(it) }

        bleServiceManager.getService()?.getGattWrapper()?.requestSettings()
    }

    private fun onSettingsReceived(wearSensorAction: WearSensorAction) {
        Timber.d("Auto play pause enabled? ${wearSensorAction.playPause}")
        autoPlayPauseState.setValue(wearSensorAction)
    }

    private fun onSettingsError(error: Throwable) {
        Timber.e(error, "Something went wrong")
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun getAutoPlayPauseState(): LiveData<WearSensorAction> = autoPlayPauseState

    fun setAutoPlayPauseEnabled(isToggleEnabled: Boolean) {
        val oldSettings = autoPlayPauseState.value ?: return
        // The write is skipped when the stored state already matches. The LiveData is updated
        // before sending, so the switch shows the change without waiting for the device.
        if (oldSettings.playPause != isToggleEnabled) {
            Timber.d("toggle autoPlayPauseEnabled to $isToggleEnabled")
            val newSettings = applyAutoPlayPauseFlag(oldSettings, isToggleEnabled)
            autoPlayPauseState.setValue(newSettings)
            bleServiceManager.getService()?.getGattWrapper()?.setWearSensorAction(newSettings)
        }
    }
}
