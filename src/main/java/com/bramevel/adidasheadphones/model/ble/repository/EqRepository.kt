/*
 * Keeps EQ settings in sync, caching values from both the settings and scheme-change observables
 * and switching EQ notifications on at start and off at stop. A write merges the incoming step
 * preset into the cached preset list, so a read must have filled the cache first.
 */
package com.bramevel.adidasheadphones.model.ble.repository

import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EqPresetSelection as EqScheme
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EqSettingsData
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ZoundGattWrapper
import timber.log.Timber

class EqRepository constructor(
    private val zoundService: ZoundGattWrapper
) : ObservableRepository<EqSettingsData>(zoundService.observeEqSettings(), zoundService.observeEqSettingsState()) {

    override fun refresh() {
        zoundService.resetEqualizerSettings()
    }

    override fun onStart() {
        zoundService.enableEqualizerSettingsOn()
    }

    override fun onStop() {
        zoundService.disableEqualizerSettings()
    }

    override fun shouldWriteThrough(): Boolean {
        return true
    }

    override fun write(value: EqSettingsData) {
        val latestValue = getLatestValue()
        if (latestValue != null) {
            var currentScheme: EqScheme = latestValue.scheme
            var currentStep = value.activeStep
            var currentPresets = latestValue.presets!!.toMutableList()
            // The active step's value is used as the list index: a value of 2 replaces the third
            // preset while the rest keep their cached values. A null preset list, step or step
            // preset throws here.
            currentPresets[value.activeStep!!.value] = value.stepPreset!!
            super.write(value.setSchemeStepPresets(currentScheme, currentStep, currentPresets))
        } else {
            Timber.w("Must read before write!")
        }
    }

    override fun sendToDevice(value: EqSettingsData) {
        zoundService.setEqSettings(value)
    }
}
