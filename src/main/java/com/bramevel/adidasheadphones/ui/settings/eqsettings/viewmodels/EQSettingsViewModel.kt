/*
 * Backs an equalizer settings screen and waits for the Bluetooth service to report a connection
 * before collecting EQ settings into LiveData for preset labels, the selected preset index, band
 * values and the extended-EQ flag. User edits flow back through the settings controller. Band
 * edits are matched against known presets. A preset picked from the list is saved at once if the
 * list is idle. While the list scrolls, the pick is held in pendingPresetIndex and saved 400 ms
 * after scrolling stops, or at once through commitPendingPreset.
 */
package com.bramevel.adidasheadphones.ui.settings.eqsettings.viewmodels

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.analytics.AnalyticsTracker
import com.bramevel.adidasheadphones.analytics.EventDeviceType
import com.bramevel.adidasheadphones.model.ble.settings.EQData
import com.bramevel.adidasheadphones.model.ble.settings.EQSettingsController
import com.bramevel.adidasheadphones.model.ble.settings.EQTabType
import com.bramevel.adidasheadphones.model.ble.settings.EqPresetType
import com.bramevel.adidasheadphones.model.ble.settings.EQExtendedData
import com.bramevel.adidasheadphones.utils.getAdidasApplication
import connection.BleConnectionController
import com.bramevel.adidasheadphones.ui.utils.events.Event
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Wait after the preset list stops scrolling before the held preset is saved.
 */
private const val SCROLL_DELAY_MS = 400L

class EQSettingsViewModel(val context: Application) : AndroidViewModel(context) {
    private val settingsController = EQSettingsController(context)

    private val disposables: CompositeDisposable = CompositeDisposable()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Preset chosen while the list was scrolling. Set only by onPresetChanged and cleared by
     * persistPreset, so a saved pick is not saved again.
     */
    private var pendingPresetIndex: Int? = null
    /**
     * While true, the next custom band edit first persists CUSTOM as the preset. It is re-armed
     * whenever a named preset is saved again.
     */
    private var customPresetPending = true
    private val analytics: AnalyticsTracker = context.getAdidasApplication().analytics
    /**
     * Its intValue indexes presetList to find this tab's current preset.
     */
    private val tabType: EQTabType = EQTabType.M1

    private val supportedPresets = MutableLiveData<List<EqPresetType>>()

    private fun List<EqPresetType>.mapToLabels(): Array<String> {
        return this.map { Sydalio.getStringForView(context.resources, it.label) }.toTypedArray()
    }

    /**
     * Labels keep the order of supportedPresets, so a list position is also an index into that
     * list.
     */
    val presetLabels: LiveData<Array<String>> = supportedPresets.map { it.mapToLabels() }

    val eqData: MutableLiveData<EQData> = MutableLiveData()
    val presetIndex = MutableLiveData<Int>()
    val extendedEqEvent = MutableLiveData<Event<Boolean>>()

    private var scrollState = 0

    private fun savePreset(presetIndex: Int) {
        Timber.d("Save preset $presetIndex")
        // If the supported list has not arrived yet, nothing is saved.
        supportedPresets.value?.get(presetIndex)?.let(::persistPreset)
    }


    private val connectionManager = BleConnectionController(context)
    private fun persistPreset(preset: EqPresetType) {
        analytics.trackPreset(
            preset,
            EventDeviceType.from(connectionManager.getConnectedDevice()?.deviceType)
        )
        settingsController.setEQPreset(tabType, preset)
        pendingPresetIndex = null
        customPresetPending = preset != EqPresetType.CUSTOM
    }

    private fun postExtendedEqEvent(event: Boolean) {
        extendedEqEvent.value = Event(event)
    }

    private var connectionDisposable: Disposable
    private var eqSettingsJob: Job? = null
    private var eqDataJob: Job? = null

    private fun onServiceConnected() {
        initEQObserver()
    }

    private fun initEQObserver() {
        // Runs on every connected status; collectors from an earlier connection are cancelled
        // first. indexOf gives -1 when the tab's preset is not in the supported list.
        eqSettingsJob?.cancel()
        eqDataJob?.cancel()
        eqSettingsJob = viewModelScope.launch {
            settingsController.readEQSettings()
                .collect {
                    supportedPresets.value = it.supportedPresets
                    presetIndex.value =
                        it.supportedPresets.indexOf(it.presets[tabType.intValue])

                    handleExtendedEQData(it)
                }
        }

        // Follows the EQ values of the preset currently selected for this tab
        eqDataJob = viewModelScope.launch {
            // flatMapLatest drops the previous preset's data stream when the tab's preset changes,
            // so eqData only shows the current preset.
            settingsController.readEQSettings()
                .flatMapLatest { settingsController.fromEqPresetType(it.presets[tabType.intValue]) }
                .collect { eqData.value = it }
        }
    }

    fun trackEqOpened() {
        analytics.trackEvent(
            "eq_open",
            EventDeviceType.from(connectionManager.getConnectedDevice()?.deviceType)
        )
    }

    fun onEqValuesChanged(values: EQData) {
        Timber.d("onEQValueChangedFromBars: $values")
        // For example, bars dragged to the exact values of a named preset save that preset. The
        // first off-preset edit saves CUSTOM and then the values, and later off-preset edits only
        // update the values.
        val preset = settingsController.findPreset(values)
        if (preset != EqPresetType.CUSTOM) {
            persistPreset(preset)
            customPresetPending = true
        } else {
            if (customPresetPending) {
                persistPreset(EqPresetType.CUSTOM)
                customPresetPending = false
            }
            settingsController.setEQData(values)
        }
    }

    fun onEqValueChanging() {
        Timber.d("onEqValueChanging")
        // Moves the selection to CUSTOM while bars are dragged. The value is null if presets have
        // not loaded.
        presetIndex.value = supportedPresets.value?.indexOf(EqPresetType.CUSTOM)
    }

    fun onPresetChanged(position: Int) {
        Timber.d("onPresetChanged $position")
        // Scroll state 0: the preset list is not scrolling
        if (scrollState == 0) {
            savePreset(position)
        } else {
            pendingPresetIndex = position
        }
    }

    private fun handleExtendedEQData(it: EQExtendedData) {
        // Extended EQ is reported false only after the first config emission. If observeEqConfig
        // returns null, nothing is posted.
        if (it.supportedPresets.contains(EqPresetType.CUSTOM)) {
            viewModelScope.launch {
                settingsController.observeEqConfig()
                    ?.take(1)
                    ?.collect {
                        postExtendedEqEvent(false)
                    }
            }
        } else {
            postExtendedEqEvent(true)
        }
    }

    fun onScrollStateChanged(newState: Int) {
        Timber.d("onScrollStateChanged $newState")
        scrollState = newState
        // Drops any earlier delayed save, so only the latest stop to scrolling can save.
        handler.removeCallbacksAndMessages(null)
        if (newState == 0) {
            pendingPresetIndex?.let { delayedPreset ->
                handler.postDelayed({ savePreset(delayedPreset) }, SCROLL_DELAY_MS)
            }
        }
    }

    fun commitPendingPreset() {
        // Cancels the delayed save and saves the held preset at once, for example when the screen
        // is leaving.
        handler.removeCallbacksAndMessages(null)
        pendingPresetIndex?.let { savePreset(it) }
    }

    init {
        // Status is delivered on the main thread because it leads to LiveData value assignments. A
        // false status does nothing.
        connectionDisposable = connectionManager
            .observeServiceStatus()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { serviceConnectionState ->
                if (serviceConnectionState) {
                    onServiceConnected()
                }
            }
    }

    override fun onCleared() {
        super.onCleared()
        releaseSubscriptions()
    }

    /**
     * Only Rx subscriptions are disposed here. The coroutine collectors end with viewModelScope
     * when the model is cleared.
     */
    private fun releaseSubscriptions() {
        connectionDisposable.dispose()
        disposables.dispose()
    }

}
