/*
 * Holds noise-control state for the settings screen and bridges it to the headphones through
 * AncController. Once the controller reports ANC as enabled, it watches the connection state. On
 * each CONNECTED event it reads the device capabilities into LiveData, subscribes to the config,
 * ANC mode and transparency streams, and sends the matching commands. The UI setters store the
 * slider step and send a converted device level. Subscriptions made on each CONNECTED event go
 * into their own CompositeDisposable, which is cleared on the next such event; both
 * CompositeDisposables are cleared along with the view model.
 */
package com.bramevel.adidasheadphones.ui.settings.noiseControl

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.anc.AncConfigData
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.uicomponents.levelcontrol.AncTraLevel
import connection.BleConnectionController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The default arguments build the connection controller and AncController from the application;
 * callers can pass their own.
 */
class NoiseControlViewModel(
    val context: Application,
    private val connectionManager: BleConnectionController = BleConnectionController(context),
    private val noiseController: AncController = AncController(connectionManager)
) : AndroidViewModel(context) {

    val ancConfig = MutableLiveData<AncConfigData>()
    val ancLevel = MutableLiveData<Int>()
    val awarenessLevel = MutableLiveData<Int>()
    val ancEnabled = MutableLiveData<Boolean>()
    val awarenessEnabled = MutableLiveData<Boolean>()
    val description = MutableLiveData<String>()
    var supported = MutableLiveData<Boolean>()
    private val disposables = CompositeDisposable()
    private val stateDisposables = CompositeDisposable()

    /**
     * Connection-state watching starts only when the enabled stream emits true, and each true
     * emission adds another subscription.
     */
    init {
        noiseController.getAncEnabledStream().subscribe { isEnabled ->
            if (isEnabled) {
                subscribeConnectionState()
            }
        }?.let { disposables.add(it) }
    }

    private fun subscribeConnectionState() {
        noiseController.getConnectionState()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { state ->
                if (state == BLEDevice.ConnectionState.CONNECTED) {
                    refreshState()
                }
            }
            ?.let { disposables.add(it) }
    }

    /**
     * Runs on the main thread because the connection stream is observed there, and setting
     * LiveData.value directly needs that thread. supported is set before any level stream is
     * subscribed, because toStep reads it.
     */
    private fun refreshState() {
        stateDisposables.clear()
        ancEnabled.value = noiseController.hasFullAnc()
        awarenessEnabled.value = noiseController.hasTransparencyMode()
        supported.value = noiseController.isAncFeatureEnabled()

        description.value = getAwarenessDescription()

        // In each block the observer is attached before the command is sent.
        if (noiseController.isAncSupported()) {
            noiseController.combineAncConfig()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { ancConfig.value = it }
                ?.let { stateDisposables.add(it) }
            noiseController.requestAncConfig()
        }

        // A value that was never set (null) counts as false.
        if (ancEnabled.value ?: false) {
            noiseController.getAncModeObservable()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { ancLevel.value = toStep(it) }
                ?.let { stateDisposables.add(it) }
            noiseController.requestAncMode()
        }

        if (awarenessEnabled.value ?: false) {
            noiseController.getTransparencyLevelObservable()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { awarenessLevel.value = toStep(it) }
                ?.let { stateDisposables.add(it) }
            noiseController.requestTransparencyLevel()
        }

        if (noiseController.isAncSupported()) {
            noiseController.requestAncState()
        }
    }

    /**
     * Stores the slider step unchanged and sends the device level; for example, step 4 with
     * supported false sends 40.
     */
    fun setAncLevel(level: Int) {
        ancLevel.value = level
        noiseController.setAncLevel(toLevel(level))
    }

    fun setAwarenessLevel(level: Int) {
        awarenessLevel.value = level
        noiseController.setTransparencyLevel(toLevel(level))
    }

    /**
     * Disposing here stops every device and connection stream started in init and refreshState.
     */
    override fun onCleared() {
        super.onCleared()
        stateDisposables.clear()
        disposables.clear()
    }

    // Converts a slider step into the level sent to the device
    private fun toLevel(level: Int) : Int = if (supported.value == true) {
        (AncTraLevel.fromStep(level) ?: AncTraLevel.LOW).level
    } else {
        // When supported is not true (false or null), step 7 becomes level 70. Otherwise the step
        // goes through AncTraLevel, which falls back to LOW if the step has no match.
        level * 10
    }

    // Converts a level reported by the device into a slider step
    private fun toStep(level: Int) : Int = if (supported.value == true) {
        (AncTraLevel.fromLevel(level) ?: AncTraLevel.LOW).step
    } else {
        // Integer division drops the remainder, so a device level of 35 shows as step 3. When
        // supported is true, an unmatched level falls back to LOW's step.
        level / 10
    }

    /**
     * Both capabilities give the combined ANC and awareness text, and transparency alone gives the
     * awareness text. Full ANC alone, or neither capability, gives an empty string.
     */
    private fun getAwarenessDescription(): String {
        val hasFullAnc = noiseController.hasFullAnc()
        val hasTransparencyMode = noiseController.hasTransparencyMode()
        return when {
            hasTransparencyMode &&
                    hasFullAnc -> Sydalio.getStringForView(
                context.resources,
                R.string.noise_control_awareness_anc_description
            )
            hasTransparencyMode -> Sydalio.getStringForView(
                context.resources,
                R.string.noise_control_awareness_description
            )
            else -> ""
        }
    }

    companion object {
        const val MAX_LEVEL = 10
    }
}
