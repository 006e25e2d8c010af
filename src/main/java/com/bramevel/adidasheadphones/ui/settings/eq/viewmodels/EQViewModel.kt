/*
 * Drives the EQ settings screen. Once the BLE service connects, it subscribes to the device's EQ
 * config, requests an initial read and publishes the preset names. Each config the device reports
 * is scaled into view values and matched against the presets to choose the selected one. User
 * edits go the other way: they either snap to a matching preset or are sent as a custom config and
 * saved to preferences. Preset picks from a scrolling picker are debounced on a main-thread
 * Handler, and a device re-read is put off until recent writes have had time to settle.
 */
package com.bramevel.adidasheadphones.ui.settings.eq.viewmodels

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.google.gson.Gson
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.analytics.AnalyticsTracker
import com.bramevel.adidasheadphones.analytics.EventDeviceType
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.ui.settings.eq.viewmodels.EQViewModelConstants.SCROLL_DELAY_MS
import com.bramevel.adidasheadphones.ui.settings.eq.viewmodels.EQViewModelConstants.SETTLE_DELAY_MS
import com.bramevel.adidasheadphones.ui.settings.eq.viewmodels.EQViewModelConstants.TAG
import com.bramevel.adidasheadphones.utils.getAdidasApplication
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EQConfig
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import connection.BleConnectionController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import com.bramevel.adidasheadphones.ui.utils.events.Event

class EQViewModel(val context: Application) : AndroidViewModel(context) {

    companion object {
        // Factor between device EQ band values and view values
        const val VALUE_SCALE = 10
    }

    /**
     * Converts device band values to view values by multiplying each by VALUE_SCALE, so a device
     * bass of 8 becomes 80; toEqConfig below reverses this.
     */
    private fun EQConfig.scaled() = EQViewConfig(
        bass * VALUE_SCALE,
        low * VALUE_SCALE,
        mid * VALUE_SCALE,
        upper * VALUE_SCALE,
        treble * VALUE_SCALE,
    )

    data class EQViewConfig(
        val bass: Int,
        val low: Int,
        val mid: Int,
        val upper: Int,
        val treble: Int,
    )

    /**
     * Ordinals serve as picker indices and as the values held in selectedPreset. refreshPresets
     * lists the names in this same order, with CUSTOM_DEFAULT last, so hiding it leaves the other
     * indices unchanged.
     */
    enum class PresetType {
        FLAT {
            override fun getEQConfig(context: Context) = EQConfig(5, 5, 5, 5, 5)
        },
        ROCK {
            override fun getEQConfig(context: Context) = EQConfig(8, 6, 3, 5, 7)
        },
        POP {
            override fun getEQConfig(context: Context) = EQConfig(6, 7, 8, 4, 5)
        },
        HIP_HOP {
            override fun getEQConfig(context: Context) = EQConfig(8, 7, 6, 5, 5)
        },
        ELECTRONIC {
            override fun getEQConfig(context: Context) = EQConfig(7, 4, 4, 7, 6)
        },
        VOCAL_BOOSTER {
            override fun getEQConfig(context: Context) = EQConfig(4, 6, 7, 6, 5)
        },
        CUSTOM_DEFAULT {
            // Unlike the fixed presets, this reads the stored custom config on every call, so its
            // result changes after setEqCustomPreset.
            override fun getEQConfig(context: Context) = CommonPreferences(context).getEqCustomPreset()
        };

        abstract fun getEQConfig(context: Context): EQConfig

        companion object {
            /**
             * Returns the first preset, in declaration order, whose config equals data by
             * EQConfig's ==. CUSTOM_DEFAULT is both the last candidate, checked against the stored
             * custom config, and the fallback when nothing matches.
             */
            fun findMatchingPreset(context: Context, data: EQConfig): PresetType {
                return values().firstOrNull { data == it.getEQConfig(context) } ?: CUSTOM_DEFAULT
            }

            private val map = values().associateBy(PresetType::ordinal)

            /**
             * Returns null for an index with no preset, such as 7 or -1, and callers then skip it.
             */
            fun fromOrdinal(type: Int): PresetType? {
                return map[type]
            }

            /**
             * Maps each preset to its string resource, which is passed with the context to
             * Sydalio.getStringForView.
             */
            fun getDisplayName(context: Context, type: PresetType): String {
                return when (type) {
                    FLAT -> Sydalio.getStringForView(context, R.string.sound_profile_flat_uc)
                    ROCK -> Sydalio.getStringForView(context, R.string.sound_profile_rock_uc)
                    POP -> Sydalio.getStringForView(context, R.string.sound_profile_pop_uc)
                    HIP_HOP -> Sydalio.getStringForView(context, R.string.sound_profile_hiphop_uc)
                    ELECTRONIC -> Sydalio.getStringForView(context, R.string.sound_profile_electronic_uc)
                    VOCAL_BOOSTER -> Sydalio.getStringForView(context, R.string.sound_profile_vocalbooster_uc)
                    CUSTOM_DEFAULT -> Sydalio.getStringForView(context, R.string.sound_profile_custom_uc)
                }
            }
        }
    }

    private val analyticsTracker: AnalyticsTracker = context.getAdidasApplication().analyticsTracker

    val presetNames: MutableLiveData<Array<String>> = MutableLiveData()
    val eqValues: MutableLiveData<EQViewConfig> = MutableLiveData()
    /**
     * Holds a PresetType ordinal, which is also the picker position.
     */
    val selectedPreset: MutableLiveData<Int> = MutableLiveData()
    val deviceState: MutableLiveData<Event<Boolean>> = MutableLiveData()
    private val connectionManager: BleConnectionController
    private val preferences: CommonPreferences

    private var connectionSubscription: Disposable
    private var eqConfigSubscription: Disposable? = null

    // Debounce state for preset picker scrolling
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Picker index chosen during a scroll and not yet applied; applyPreset sets it back to null.
     */
    private var pendingPreset: Int? = null
    /**
     * elapsedRealtime of the last savePreset call. onScrollFinished compares against it to decide
     * whether to read the device now or later.
     */
    private var lastPresetTime = 0L
    /**
     * Latest state reported by onScrollStateChanged; only SCROLL_STATE_IDLE lets onPresetChanged
     * apply a pick at once.
     */
    private var scrollState = RecyclerView.SCROLL_STATE_IDLE

    init {
        connectionManager = BleConnectionController(context)
        preferences = CommonPreferences(context)
        // refreshPresets runs on the main thread each time the service reports connected; false
        // states are ignored.
        connectionSubscription = connectionManager
            .observeServiceStatus()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { serviceConnectionState ->
                if (serviceConnectionState) {
                    refreshPresets()
                }
            }
    }

    /**
     * Called when the user changes the EQ band values.
     */
    fun onUserEqChanged(values: EQViewConfig) {
        // Integer division truncates, so a view value of 57 is sent to the device as 5.
        val bleValues = values.toEqConfig()
        val foundProfile = PresetType.findMatchingPreset(context, bleValues)
        // Values equal to a fixed preset snap to it and switch the selection. Anything else,
        // including values equal to the stored custom config, is written to the device unchanged
        // and saved as JSON as the new custom preset.
        if (foundProfile != PresetType.CUSTOM_DEFAULT) {
            applyPreset(foundProfile)
            selectedPreset.setValue(foundProfile.ordinal)
        } else {
            connectionManager.getService()?.getGattWrapper()?.setEqConfigWithFlag(bleValues, isArnoldDevice())
            preferences.setEqCustomPreset(Gson().toJson(bleValues))
        }
    }

    private fun isArnoldDevice(): Boolean {
        return connectionManager.getConnectedDevice()?.deviceType == BLEDevice.Type.ARNOLD
    }

    fun setCustomPreset() {
        selectedPreset.setValue(PresetType.CUSTOM_DEFAULT.ordinal)
    }

    /**
     * Called when the user picks a preset.
     * Applied immediately when the picker is idle, otherwise stored until scrolling ends.
     */
    fun onPresetChanged(index: Int) {
        Log.d(TAG, "onPresetChanged $index")
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            // Not scrolling — apply immediately
            savePreset(index)
        } else {
            // Store until scrolling ends
            pendingPreset = index
        }
    }

    /**
     * Called when the preset picker's scroll state changes.
     */
    fun onScrollStateChanged(newState: Int) {
        Log.d(TAG, "onScrollStateChanged $newState")
        scrollState = newState
        // Clears every pending callback, so any state change drops a delayed savePreset and also a
        // delayed refreshDeviceEq from onScrollFinished.
        mainHandler.removeCallbacksAndMessages(null)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Only a preset picked during the scroll is applied, SCROLL_DELAY_MS after the picker
            // goes idle. If scrolling resumes first, the post is removed again and the index stays
            // pending.
            pendingPreset?.let { index ->
                // Scroll just ended — apply after a short pause
                mainHandler.postDelayed({ savePreset(index) }, SCROLL_DELAY_MS)
            }
        }
    }

    /**
     * Applies any pending preset immediately, then refreshes the EQ values from the device.
     */
    fun onScrollFinished() {
        mainHandler.removeCallbacksAndMessages(null)
        // Applying here sets lastPresetTime to now, so whenever a preset was pending, the refresh
        // below is always the delayed one.
        pendingPreset?.let { savePreset(it) }
        // Example: a preset saved at 1000 ms and finished at 1500 ms gives 500, which is not above
        // 800. The read is then posted for 2300 ms, using the full delay rather than the remaining
        // 300.
        if (SystemClock.elapsedRealtime() - lastPresetTime > SETTLE_DELAY_MS) {
            refreshDeviceEq()
        } else {
            // Changes too recent — refresh after a delay
            mainHandler.postDelayed({ refreshDeviceEq() }, SETTLE_DELAY_MS)
        }
    }

    private fun savePreset(index: Int) {
        Log.d(TAG, "Save preset $index")
        // Stamped before the lookup, so even an index with no preset counts as a recent change.
        lastPresetTime = SystemClock.elapsedRealtime()
        PresetType.fromOrdinal(index)?.let { preset ->
            applyPreset(preset)
        }
    }

    private fun applyPreset(profile: PresetType) {

        analyticsTracker.trackPreset(profile, EventDeviceType.from(connectionManager.getConnectedDevice()?.deviceType))

        // The view values come straight from the preset instead of waiting for the device to
        // report them back, and the device write follows. For CUSTOM_DEFAULT, both calls read
        // preferences.
        eqValues.setValue(profile.getEQConfig(context).scaled())
        connectionManager.getService()?.getGattWrapper()?.setEqConfigWithFlag(profile.getEQConfig(context), isArnoldDevice())
        // Clearing here means an index applied by any path is no longer waiting for scrolling to
        // end.
        pendingPreset = null
    }

    /**
     * Requests the current EQ config from the device.
     */
    fun refreshDeviceEq() {
        // Only starts a read. The result arrives through the observer set up in refreshPresets and
        // goes to onEqConfigReceived.
        connectionManager.getService()?.getGattWrapper()?.readEqConfig()
    }

    /**
     * Called once the service is connected: subscribes to EQ updates and loads preset names.
     */
    private fun refreshPresets() {
        // If the service or wrapper is missing, also runs with null, so eqConfigSubscription
        // becomes null and no EQ updates arrive.
        eqConfigSubscription?.dispose()
        connectionManager.getService()
            ?.getGattWrapper()
            ?.observeEqConfigState()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { eqConfig -> onEqConfigReceived(eqConfig) }
            .also { eqConfigSubscription = it }

        // Trigger an initial read of the device EQ
        connectionManager.getService()?.getGattWrapper()?.readEqConfig()

        // Hide "Custom" preset for Duplantis devices
        val customProfileName = if (connectionManager.getConnectedDevice()?.deviceType != BLEDevice.Type.DUPLANTIS)
            PresetType.getDisplayName(context, PresetType.CUSTOM_DEFAULT) else null
        // Names follow ordinal order, so a picker position maps back through
        // PresetType.fromOrdinal; filterNotNull drops the Custom entry for Duplantis devices.
        presetNames.setValue(arrayOf(
            PresetType.getDisplayName(context, PresetType.FLAT),
            PresetType.getDisplayName(context, PresetType.ROCK),
            PresetType.getDisplayName(context, PresetType.POP),
            PresetType.getDisplayName(context, PresetType.HIP_HOP),
            PresetType.getDisplayName(context, PresetType.ELECTRONIC),
            PresetType.getDisplayName(context, PresetType.VOCAL_BOOSTER),
            customProfileName,
        ).filterNotNull().toTypedArray())
    }

    private fun onEqConfigReceived(values: EQConfig) {
        // The view values are updated before preset matching, so they show the device's values
        // even when no preset matches.
        eqValues.setValue(values.scaled())
        applyValuesFromDevice(values.toArray())
    }

    private fun applyValuesFromDevice(values: Array<Int>) {
        // Checks presets in ordinal order and stops at the first match, so a config equal to both
        // a fixed preset and the stored custom one selects the fixed preset.
        for (profile in PresetType.values()) {
            if (matchesPreset(values, profile)) {
                Log.i(TAG, "Set preset $profile")
                selectedPreset.setValue(profile.ordinal)
                updateDeviceState()
                return
            }
        }
        storeCustomFromDevice(values)
    }

    private fun matchesPreset(values: Array<Int>, preset: PresetType): Boolean =
        values.contentEquals(preset.getEQConfig(context).toArray())

    private fun storeCustomFromDevice(values: Array<Int>) {
        Log.i(TAG, "setAndStoreCustomFromDevice ${values.contentToString()}")
        selectedPreset.setValue(PresetType.CUSTOM_DEFAULT.ordinal)
        updateDeviceState()
        // With fewer than five values, Custom is still selected, but nothing is stored because
        // EQConfig takes five bands.
        if (values.size < 5) return
        preferences.setEqCustomPreset(Gson().toJson(EQConfig(values[0], values[1], values[2], values[3], values[4])))
    }

    /**
     * Records an eq_open event tagged with the connected device's type.
     */
    fun trackEqOpened() {
        analyticsTracker.trackEvent(
            "eq_open",
            EventDeviceType.from(connectionManager.getConnectedDevice()?.deviceType)
        )
    }

    private fun updateDeviceState() {
        // With no connected device the comparison is false, giving Event(false).
        deviceState.setValue(Event(connectionManager.getConnectedDevice()?.deviceType == BLEDevice.Type.DUPLANTIS))
    }

    /**
     * Reverses scaled using integer division, so 83 becomes 8 and the remainder is lost.
     */
    private fun EQViewConfig.toEqConfig(): EQConfig = EQConfig(
        bass / VALUE_SCALE,
        low / VALUE_SCALE,
        mid / VALUE_SCALE,
        upper / VALUE_SCALE,
        treble / VALUE_SCALE
    )

    override fun onCleared() {
        super.onCleared()
        // Disposes both Rx subscriptions; connectionSubscription is always set in init, while
        // eqConfigSubscription may be null.
        releaseSubscriptions()
    }

    private fun releaseSubscriptions() {
        connectionSubscription.dispose()
        eqConfigSubscription?.dispose()
    }
}
