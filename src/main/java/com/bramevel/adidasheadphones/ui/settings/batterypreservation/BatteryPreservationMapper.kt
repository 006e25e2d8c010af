/*
 * Converts between the device's extended eco charging settings and the four battery preservation
 * presets. fromConfig reads chargeRate, chargeLevelLimit and the temperature limits and picks a
 * preset. applyTo writes a preset's values back into the same config object. For all four presets,
 * applyTo followed by fromConfig returns the preset that was applied.
 */
package com.bramevel.adidasheadphones.ui.settings.batterypreservation

import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EcoChargingConfig
import com.bramevel.uicomponents.batterypreservation.BatteryPreservationType

class BatteryPreservationMapper {
  companion object {
    private const val LEVEL_FULL = 100
    private const val LEVEL_STANDARD = 90
    /**
     * Value used for both temperature limits when a preset sets no temperature limit.
     */
    private const val NO_LIMIT = -128
    private const val MIN_LOW_TEMP_LIMIT = 20
    private const val MAX_HIGH_TEMP_LIMIT = 30

    private const val MODE_OFF = 4
    private const val MODE_ON = 1

    // Derives the preset from charge rate, charge level limit and temperature limits.
    fun fromConfig(ecoChargingConfig: EcoChargingConfig): BatteryPreservationType {
      // A config without an extended part always reads as NONE.
      val configuration = ecoChargingConfig.extendedConfig ?: return BatteryPreservationType.NONE

      return when {
        // NONE and STANDARD ignore the temperature limits, so MODE_OFF with limit 100 is NONE
        // whatever the temperatures are.
        configuration.chargeRate == MODE_OFF &&
            configuration.chargeLevelLimit == LEVEL_FULL -> BatteryPreservationType.NONE

        configuration.chargeRate == MODE_OFF &&
            configuration.chargeLevelLimit == LEVEL_STANDARD -> BatteryPreservationType.STANDARD

        // MEDIUM needs both limits equal to NO_LIMIT; since -128 is below 20, a MEDIUM config can
        // never also satisfy the MAX branch.
        configuration.chargeRate == MODE_ON &&
            configuration.chargeLevelLimit == LEVEL_STANDARD &&
            configuration.lowTempLimit == NO_LIMIT &&
            configuration.highTempLimit == NO_LIMIT -> BatteryPreservationType.MEDIUM

        // Any range inside 20 to 30 counts, so low 25 and high 28 at rate 1 and limit 90 still
        // give MAX; low 15 falls through to NONE.
        configuration.chargeRate == MODE_ON &&
            configuration.chargeLevelLimit == LEVEL_STANDARD &&
            configuration.lowTempLimit >= MIN_LOW_TEMP_LIMIT &&
            configuration.highTempLimit <= MAX_HIGH_TEMP_LIMIT -> BatteryPreservationType.MAX

        else -> BatteryPreservationType.NONE
      }
    }

    /**
     * Changes the given config in place; if it has no extended part, nothing changes.
     */
    fun applyTo(config: EcoChargingConfig, preservationType: BatteryPreservationType) {
      when (preservationType) {
        BatteryPreservationType.NONE -> {
          config.extendedConfig?.run {
            chargeRate = MODE_OFF
            chargeLevelLimit = LEVEL_FULL
            lowTempLimit = NO_LIMIT
            highTempLimit = NO_LIMIT
          }
        }

        BatteryPreservationType.STANDARD -> {
          config.extendedConfig?.run {
            chargeRate = MODE_OFF
            chargeLevelLimit = LEVEL_STANDARD
            lowTempLimit = NO_LIMIT
            highTempLimit = NO_LIMIT
          }
        }

        BatteryPreservationType.MEDIUM -> {
          config.extendedConfig?.run {
            chargeRate = MODE_ON
            chargeLevelLimit = LEVEL_STANDARD
            lowTempLimit = NO_LIMIT
            highTempLimit = NO_LIMIT
          }
        }

        BatteryPreservationType.MAX -> {
          config.extendedConfig?.run {
            chargeRate = MODE_ON
            chargeLevelLimit = LEVEL_STANDARD
            lowTempLimit = MIN_LOW_TEMP_LIMIT
            highTempLimit = MAX_HIGH_TEMP_LIMIT
          }
        }

        else -> { /* no-op */
        }
      }
    }
  }
}
