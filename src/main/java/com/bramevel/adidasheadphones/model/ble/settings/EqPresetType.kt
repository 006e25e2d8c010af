/*
 * Mirrors the protocol's EqStepPreset equalizer presets as app-side values and gives each one a
 * string resource for its on-screen label. Each constant converts itself to the protocol preset
 * through toEqStepPreset, and fromEqStepPreset converts back. The label property looks up the
 * resource through getLabelResource, so adding a preset means extending all three mappings
 * together.
 */
package com.bramevel.adidasheadphones.model.ble.settings

import androidx.annotation.StringRes
import com.bramevel.adidasheadphones.R
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EqStepPreset

enum class EqPresetType {
    CUSTOM {
        override fun toEqStepPreset(): EqStepPreset = EqStepPreset.CUSTOM
    },
    FLAT {
        override fun toEqStepPreset(): EqStepPreset = EqStepPreset.FLAT
    },
    ROCK {
        override fun toEqStepPreset(): EqStepPreset = EqStepPreset.ROCK
    },
    METAL {
        override fun toEqStepPreset(): EqStepPreset = EqStepPreset.METAL
    },
    POP {
        override fun toEqStepPreset(): EqStepPreset = EqStepPreset.POP
    },
    HIPHOP {
        override fun toEqStepPreset(): EqStepPreset = EqStepPreset.HIPHOP
    },
    ELECTRONIC {
        override fun toEqStepPreset(): EqStepPreset = EqStepPreset.ELECTRONIC
    },
    JAZZ {
        override fun toEqStepPreset(): EqStepPreset = EqStepPreset.JAZZ
    },
    BASS_BOOST {
        override fun toEqStepPreset(): EqStepPreset = EqStepPreset.BASS_BOOST
    },
    MID_BOOST {
        override fun toEqStepPreset(): EqStepPreset = EqStepPreset.MID_BOOST
    },
    TREBLE_BOOST {
        override fun toEqStepPreset(): EqStepPreset = EqStepPreset.TREBLE_BOOST
    },
    LOUD_PUSH_WORKOUT {
        override fun toEqStepPreset(): EqStepPreset = EqStepPreset.LOUD_PUSH_WORKOUT
    };

    companion object {
        /**
         * Accepts a nullable preset and returns null both for null input and for any EqStepPreset
         * not listed, so callers must handle a missing result.
         */
        fun fromEqStepPreset(stepPreset: EqStepPreset?) = when (stepPreset) {
            EqStepPreset.FLAT -> FLAT
            EqStepPreset.CUSTOM -> CUSTOM
            EqStepPreset.ROCK -> ROCK
            EqStepPreset.METAL -> METAL
            EqStepPreset.POP -> POP
            EqStepPreset.HIPHOP -> HIPHOP
            EqStepPreset.ELECTRONIC -> ELECTRONIC
            EqStepPreset.JAZZ -> JAZZ
            EqStepPreset.BASS_BOOST -> BASS_BOOST
            EqStepPreset.MID_BOOST -> MID_BOOST
            EqStepPreset.TREBLE_BOOST -> TREBLE_BOOST
            EqStepPreset.LOUD_PUSH_WORKOUT -> LOUD_PUSH_WORKOUT
            else -> null
        }

        @StringRes
        fun getLabelResource(eqPresetType: EqPresetType): Int = when (eqPresetType) {
            CUSTOM -> R.string.sound_profile_custom_uc
            FLAT -> R.string.sound_profile_flat_uc
            ROCK -> R.string.sound_profile_rock_uc
            POP -> R.string.sound_profile_pop_uc
            HIPHOP -> R.string.sound_profile_hiphop_uc
            ELECTRONIC -> R.string.sound_profile_electronic_uc
            METAL -> R.string.sound_profile_metal_uc
            JAZZ -> R.string.sound_profile_jazz_uc
            BASS_BOOST -> R.string.sound_profile_bassboost_uc
            MID_BOOST -> R.string.sound_profile_midboost_uc
            TREBLE_BOOST -> R.string.sound_profile_treble_boost_uc
            LOUD_PUSH_WORKOUT -> R.string.sound_profile_midreduction_uc
        }
    }

    /**
     * Each constant overrides this with its matching protocol preset, the inverse of
     * fromEqStepPreset for every listed value.
     */
    abstract fun toEqStepPreset(): EqStepPreset

    /**
     * Resolved on every read rather than stored, so it always follows getLabelResource; the value
     * is a string resource id, not text.
     */
    val label: Int
        get() = getLabelResource(this)
}
