/*
 * Holds a headphone's interaction-sound settings and syncs them with the device over a
 * BleConnectionController. When the service reports a connection, it reads a feature flag for the
 * layout choice, subscribes to sound-state updates, then asks for current settings. Each setter
 * changes one field of the held UISoundsData and writes the whole object back to the device. All
 * LiveData writes happen on the main thread, since every subscription observes on
 * AndroidSchedulers.mainThread().
 */
package com.bramevel.adidasheadphones.ui.settings.interactionsounds

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.UISoundsData
import connection.BleConnectionController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class InteractionSoundsViewModel(
    context: Application,
) : AndroidViewModel(context) {

    private val serviceConnection = BleConnectionController(context)
    private val disposables = CompositeDisposable()

    private val settingsState =
        MutableLiveData<UISoundsData>()

    private val multiToggleSupportState = MutableLiveData<Boolean>()

    val settings: LiveData<UISoundsData> get() = settingsState
    val multiToggleSupport: LiveData<Boolean>
        get() = multiToggleSupportState

    /**
     * A disconnect clears nothing, so the last settings and layout flag stay published.
     */
    private fun onServiceConnectionChanged(isConnected: Boolean) {
        if (isConnected) {
            requestInitialState()
            observeServiceState()
        }
    }

    /**
     * Subscribing before requestSettings ensures the reply arrives through this stream; if service
     * or gattWrapper is null, the safe calls skip both.
     */
    private fun observeServiceState() {
        serviceConnection.getService()?.getGattWrapper()?.observeUiSoundsState()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(::onServiceSettingsChanged)
            ?.also(disposables::add)

        serviceConnection.getService()?.getGattWrapper()?.requestSettings()
    }

    private fun onServiceSettingsChanged(settings: UISoundsData) {
        settingsState.value = settings
    }

    /**
     * The result picks the fragment's layout: true shows per-sound toggles, false the master
     * switch.
     */
    private fun requestInitialState() {
        // Feature flag telling whether the device supports per-sound toggles
        multiToggleSupportState.value =
            serviceConnection.isFeatureSupported(262144L)
    }

    /**
     * The status stream is added to disposables, so it lives until onCleared.
     */
    init {
        serviceConnection.observeServiceStatus()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onServiceConnectionChanged)
            .also(disposables::add)
    }

    /**
     * Does nothing until settings have arrived from the device or while no service is present.
     */
    private fun pushSettingsToService() {
        settingsState.value?.let { settings ->
            serviceConnection.getService()?.getGattWrapper()?.setUiSoundsData(settings)
        }
    }

    // Every sound setting enabled
    fun defaultSettings() = UISoundsData(
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
    )

    /**
     * The guard drops echoes of the current value and skips the change while no settings have
     * arrived.
     */
    fun setPromptEnabled(
        isEnabled: Boolean,
    ) {
        if (settingsState.value?.let { it.wearDetect != isEnabled } == true) {
            settingsState.value = settingsState.value?.copy(
                wearDetect = isEnabled,
            )
            pushSettingsToService()
        }
    }

    fun setMasterEnabled(
        isEnabled: Boolean,
    ) {
        // Enabling replaces every field with defaultSettings(), so earlier per-sound choices are
        // lost; disabling uses the no-argument UISoundsData(). Unlike the other setters, this
        // works before any settings arrive.
        if (settingsState.value?.uiSounds != isEnabled) {
            settingsState.value = if (isEnabled) {
                defaultSettings()
            } else {
                UISoundsData()
            }
            pushSettingsToService()
        }
    }

    fun setTouchEnabled(
        isEnabled: Boolean,
    ) {
        // Changes only anc, the field the fragment shows on noiseControlSoundToggle.
        if (settingsState.value?.let { it.anc != isEnabled } == true) {
            settingsState.value = settingsState.value?.copy(
                anc = isEnabled,
            )
            pushSettingsToService()
        }
    }

    fun setVolumeEnabled(
        isEnabled: Boolean,
    ) {
        // Changes only touchControl, the field shown on touchControlSoundToggle.
        if (settingsState.value?.let { it.touchControl != isEnabled } == true) {
            settingsState.value = settingsState.value?.copy(
                touchControl = isEnabled,
            )
            pushSettingsToService()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Ends the status and sound-state subscriptions so no callback reaches this cleared view
        // model.
        disposables.clear()
    }
}
