/*
 * Bridges the app's equalizer model and the headphone's BLE repositories. Two lazily found
 * repositories carry the data: one holds the step and preset settings, and the other holds the
 * custom band configuration. Writes convert app types into protocol objects. Reads map the
 * repositories' flows back into EQData or EQExtendedData. Built-in presets never touch the device:
 * they come from a fixed in-memory table, which findPreset also searches in reverse.
 */
package com.bramevel.adidasheadphones.model.ble.settings

import android.content.Context
import com.bramevel.adidasheadphones.model.ble.repository.ZoundRepository as EQSettingsCustomPresetRepository
import com.bramevel.adidasheadphones.model.ble.repository.EqRepository as EQSettingsRepository
import com.bramevel.adidasheadphones.model.common.BatteryInfoProvider
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EQConfig as EqConfig
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EqOperation
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EqPresetSelection
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EqSettingsData as ZoundEqSettingsData
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EqStepPreset
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import timber.log.Timber

class EQSettingsController(context: Context) : BatteryInfoProvider(context) {

    // Looks up the repository registered with the service; fails if it was never registered
    private val repository by lazy {
        // The lazy value is computed once on first access and then kept, so a null from a missing
        // service or handler stays null for this instance.
        deviceHelper.getService()?.getGattActionHandler()?.let { handler ->
            try {
                // The match compares exact classes, so a subclass of the repository would not be
                // found.
                handler.repositories
                    .first { it::class == EQSettingsRepository::class } as EQSettingsRepository
            } catch (e: NoSuchElementException) {
                throw NoSuchElementException("Has ${EQSettingsRepository::class} been added to the repo-list")
            }
        }
    }

    /**
     * Found the same way as repository, but by the custom-preset repository class.
     */
    private val customPresetRepository by lazy {
        deviceHelper.getService()?.getGattActionHandler()?.let { handler ->
            try {
                handler.repositories
                    .first { it::class == EQSettingsCustomPresetRepository::class } as EQSettingsCustomPresetRepository
            } catch (e: NoSuchElementException) {
                throw NoSuchElementException("Has ${EQSettingsCustomPresetRepository::class} been added to the repo-list")
            }
        }
    }

    /**
     * Returns null without writing when the custom repository is unavailable, and Unit after a
     * write.
     */
    fun setEQData(eqData: EQData): Unit? =
        customPresetRepository?.write(eqData.toEqConfig())

    fun setEQPreset(tabType: EQTabType, preset: EqPresetType) {
        Timber.d("setEQPreset: tabType = $tabType, preset = $preset")
        // Assigns the chosen preset to the step that the tab maps to; only the settings repository
        // receives it.
        val zoundSettings = ZoundEqSettingsData()
            .setOperationStepPreset(EqOperation.ASSIGN_STEP_PRESET, tabType.toEqStep(), preset.toEqStepPreset())

        repository?.write(zoundSettings)
    }

    fun fromEqPresetType(eqPresetType: EqPresetType): Flow<EQData> {
        // Only CUSTOM follows live device data; every other preset becomes a one-item flow built
        // from the table below.
        return if (eqPresetType == EqPresetType.CUSTOM) {
            customPresetRepository?.observe()?.map { eqConfig ->
                EQData(eqConfig)
            } ?: flow<EQData> { }.also {
                Timber.w("Custom flow not found!")
            }
        } else flowOf(presets[eqPresetType]!!)
    }

    fun connectedDevice(): BLEDevice? {
        return deviceHelper.getConnectedDevice()
    }

    /**
     * Searches in map insertion order using EQData's equality; any band set that matches no entry
     * counts as CUSTOM.
     */
    fun findPreset(data: EQData): EqPresetType {
        val foundPreset = presets.entries.firstOrNull { data == it.value }
            ?: return EqPresetType.CUSTOM
        return foundPreset.key
    }

    fun observeEqConfig(): Flow<EqConfig>? {
        return customPresetRepository?.observe()
    }

    fun readEQSettings(): Flow<EQExtendedData> {
        return repository?.observe()?.map { eqSettings ->
            if (eqSettings.scheme is EqPresetSelection.PresetMinusOne) {
                Timber.d("SWR scheme NOT_DEFINED")
            }
            // A null active step throws inside the map, which fails the flow for its collector.
            val activeEqTabType = EQTabType.fromEqStep(eqSettings.activeStep!!)
            // Presets that fromEqStepPreset cannot convert are dropped, so this list can be shorter
            // than the device's list.
            val presetsByEQTabType = mutableListOf<EqPresetType>().apply {
                eqSettings.presets?.forEach { preset ->
                    EqPresetType.fromEqStepPreset(preset)?.let {
                        add(it)
                    }
                }
            }
            EQExtendedData(
                scheme = eqSettings.scheme,
                activeEqTabType,
                presetsByEQTabType,
                supportedPresets = mapPresets(eqSettings)
            )
        } ?: flow<EQExtendedData> { }.also {
            Timber.w("Couldn't retrieve flow")
        }
    }

    /**
     * Unlike the list above, unconvertible presets here become FLAT instead of being dropped, so
     * the count matches the scheme's preset values.
     */
    private fun mapPresets(eqSettings: ZoundEqSettingsData): List<EqPresetType> {
        val presets = EqStepPreset.presetsFor(eqSettings.scheme.presetId)
        return presets.map { EqPresetType.fromEqStepPreset(it) ?: EqPresetType.FLAT }.toMutableList()
            .apply {
                eqSettings.scheme.let { scheme ->
                    if (scheme is EqPresetSelection.Scheme2) {
                        // A Scheme2 without custom EQ hides CUSTOM; remove
                        // deletes only its first occurrence.
                        if(!scheme.hasCustomEq) {
                            this.remove(EqPresetType.CUSTOM)
                        }
                    }
                }
            }

    }

    /**
     * Each preset has five values, and findPreset relies on these values being distinct.
     */
    private val presets: Map<EqPresetType, EQData> = mapOf(
        EqPresetType.FLAT to EQData(intArrayOf(50, 50, 50, 50, 50)),
        EqPresetType.ROCK to EQData(intArrayOf(80, 60, 30, 50, 70)),
        EqPresetType.METAL to EQData(intArrayOf(80, 30, 50, 70, 80)),
        EqPresetType.POP to EQData(intArrayOf(60, 70, 80, 40, 50)),
        EqPresetType.HIPHOP to EQData(intArrayOf(80, 70, 60, 50, 50)),
        EqPresetType.ELECTRONIC to EQData(intArrayOf(70, 40, 40, 70, 60)),
        EqPresetType.JAZZ to EQData(intArrayOf(40, 70, 50, 40, 50)),
        EqPresetType.BASS_BOOST to EQData(intArrayOf(90, 40, 50, 50, 50)),
        EqPresetType.MID_BOOST to EQData(intArrayOf(30, 60, 50, 70, 40)),
        EqPresetType.TREBLE_BOOST to EQData(intArrayOf(50, 50, 50, 70, 90)),
        EqPresetType.LOUD_PUSH_WORKOUT to EQData(intArrayOf(90, 70, 50, 80, 90)),
    )
}
