/*
 * A mutable holder used in both directions: parsers fill scheme, active step and presets, while
 * write requests set operation, step and preset. Each setter method returns the same instance so
 * calls can chain, and every field except scheme can only change through these methods.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

class EqSettingsData {

    fun setOperationAndStep(operation: EqOperation, activeStep: EqStep): EqSettingsData {
        this.operation = operation
        this.activeStep = activeStep
        return this
    }

    fun setOperationStepPreset(operation: EqOperation, activeStep: EqStep, stepPreset: EqStepPreset): EqSettingsData {
        this.operation = operation
        this.activeStep = activeStep
        this.stepPreset = stepPreset
        return this
    }

    fun setSchemeStepPresets(scheme: EqPresetSelection, activeStep: EqStep?, presets: List<EqStepPreset>): EqSettingsData {
        this.scheme = scheme
        this.activeStep = activeStep
        this.presets = presets
        return this
    }

    /**
     * Starts as PresetMinusOne, which is the value a parse of empty or unrecognised data leaves in
     * place.
     */
    var scheme: EqPresetSelection = EqPresetSelection.PresetMinusOne
    var activeStep: EqStep? = null
        private set
    var operation: EqOperation? = null
        private set
    var presets: List<EqStepPreset>? = null
        private set
    var stepPreset: EqStepPreset? = null
        private set
}
