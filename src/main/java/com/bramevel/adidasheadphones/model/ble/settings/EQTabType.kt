/*
 * Maps the three equalizer tabs to protocol EqStep values and back; each constant returns its own
 * step, and fromEqStep reverses it.
 */
package com.bramevel.adidasheadphones.model.ble.settings

import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EqStep

/**
 * Represents a tab type on the equalizer bar.
 * Maps to and from [com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EqStep]
 */
enum class EQTabType(val intValue: Int) {
    M1(0) {
        override fun toEqStep(): EqStep = EqStep.STEP_1
    },
    M2(1) {
        override fun toEqStep(): EqStep = EqStep.STEP_2
    },
    M3(2) {
        override fun toEqStep(): EqStep = EqStep.STEP_3
    };

    companion object {
        /**
         * Having no else branch, this when must name every EqStep, so a new step will not compile
         * until it is mapped here.
         */
        fun fromEqStep(eqStep: EqStep) = when (eqStep) {
            EqStep.STEP_1 -> M1
            EqStep.STEP_2 -> M2
            EqStep.STEP_3 -> M3
        }
    }

    abstract fun toEqStep(): EqStep
}
