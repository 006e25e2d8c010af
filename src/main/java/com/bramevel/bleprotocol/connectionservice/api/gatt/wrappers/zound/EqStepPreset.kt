/*
 * Maps equalizer preset numbers to named presets. The same number means a different preset
 * depending on which preset set the device reports, so lookups always go through a preset set id.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import timber.log.Timber

enum class EqStepPreset(val value: Int) {
    // Common
    FLAT(0),
    CUSTOM(1),

    ROCK(2),
    METAL(3),
    POP(4),
    HIPHOP(5),
    ELECTRONIC(6),
    JAZZ(7),
    VOCALBOOSTER(8),

    BASS_BOOST(2),
    MID_BOOST(3),
    TREBLE_BOOST(4),
    LOUD_PUSH_WORKOUT(5);

    companion object {
        /**
         * Searches only the list for presetId, so findPreset(0, 3) gives METAL while findPreset(1,
         * 3) gives MID_BOOST. An unknown presetId or value yields null.
         */
        fun findPreset(presetId: Int, value: Int): EqStepPreset? {
            return presetsFor(presetId).find { it.value == value }
        }

        fun presetsFor(presetId: Int): List<EqStepPreset> {
            return when (presetId) {
                0 -> listOf(
                    FLAT,
                    CUSTOM,
                    ROCK,
                    METAL,
                    POP,
                    HIPHOP,
                    ELECTRONIC,
                    JAZZ,
                    VOCALBOOSTER,
                )

                1 -> listOf(
                    FLAT,
                    CUSTOM,
                    BASS_BOOST,
                    MID_BOOST,
                    TREBLE_BOOST,
                    LOUD_PUSH_WORKOUT,
                )

                else -> {
                    Timber.d("Unsupported presetId")
                    listOf()
                }
            }
        }
    }
}
