/*
 * Maps each preservation level to a percentage and label string, and back again: NONE 0%, STANDARD
 * 25%, MEDIUM 75%, MAX 100%.
 */
package com.bramevel.uicomponents.batterypreservation

import androidx.annotation.StringRes
import com.bramevel.uicomponents.R

/**
 * Class that defines preservation types enum,
 * has an integer level value,
 * percentage which is used by UI,
 * string to keep reference of what label should be there.
 *
 * Also static fun to get access from level integer back to it's enum representation.
 */
enum class BatteryPreservationType(
    val level: Int,
    val percentage: Float,
    @StringRes val stringRes: Int,
) {
    NONE(0, 0.0f, R.string.battery_preservation_type_none_uc),
    STANDARD(1, 25.0f, R.string.battery_preservation_type_standard_uc),
    MEDIUM(2, 75.0f, R.string.battery_preservation_type_medium_uc),
    MAX(3, 100.0f, R.string.battery_preservation_type_max_uc),
    ;

    companion object {
        /**
         * Built once from all values and keyed by level. fromLevel returns null for a level with
         * no entry, such as 4 or -1. Levels must stay unique, because associateBy keeps only the
         * last entry for a repeated key.
         */
        private val map = values().associateBy { it.level }
        fun fromLevel(type: Int) = map[type]
    }
}
