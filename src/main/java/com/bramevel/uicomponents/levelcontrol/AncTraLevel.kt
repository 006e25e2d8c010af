/*
 * Four fixed levels, each pairing a step index, a level value and a display string, with
 * exact-match lookups by level or step and neighbour navigation clamped at both ends.
 */
package com.bramevel.uicomponents.levelcontrol

import androidx.annotation.StringRes
import com.bramevel.uicomponents.R
import java.util.SortedMap
import java.util.TreeMap

/**
 * Declaration order matters: next and previous move by ordinal, which here equals step.
 */
enum class AncTraLevel(val step: Int, val level: Int, @StringRes val stringRes: Int) {
    NONE(0, 0, R.string.anc_transparency_level_none),
    LOW(1, 33, R.string.anc_transparency_level_low),
    MEDIUM(2, 66, R.string.anc_transparency_level_medium),
    HIGH(3, 100, R.string.anc_transparency_level_high);

    companion object {
        /**
         * Keyed by level, so only the exact values 0, 33, 66 and 100 resolve.
         */
        private val map: SortedMap<Int, AncTraLevel> = TreeMap<Int, AncTraLevel>().apply {
            AncTraLevel.values().forEach { put(it.level, it) }
        }

        private val stepsMap: SortedMap<Int, AncTraLevel> = TreeMap<Int, AncTraLevel>().apply {
            AncTraLevel.values().forEach { put(it.step, it) }
        }

        // The index is clamped so that HIGH stays HIGH instead of running past the last entry
        fun AncTraLevel.next(): AncTraLevel =
            AncTraLevel.values()[(ordinal + 1).coerceAtMost(AncTraLevel.HIGH.ordinal)].coerceAtMost(AncTraLevel.HIGH)

        // The index is clamped so that NONE stays NONE instead of running before the first entry
        fun AncTraLevel.previous(): AncTraLevel =
            AncTraLevel.values()[(ordinal - 1).coerceAtLeast(AncTraLevel.NONE.ordinal)].coerceAtLeast(AncTraLevel.NONE)

        /**
         * Returns null between entries; for example, 50 matches nothing.
         */
        fun fromLevel(level: Int): AncTraLevel? = map[level]

        /**
         * Steps run 0 to 3, so 4 returns null.
         */
        fun fromStep(step: Int): AncTraLevel? = stepsMap[step]
    }
}
