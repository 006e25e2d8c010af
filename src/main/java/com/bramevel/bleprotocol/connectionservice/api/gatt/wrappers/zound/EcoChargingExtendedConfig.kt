/*
 * Holds the six extended eco charging settings as mutable Ints, in the order
 * EcoChargingConfigCodec writes them to bytes 1 to 6.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

data class EcoChargingExtendedConfig(
    var chargeLevelLimit: Int,
    var chargeRate: Int,
    var chargeCondition: Int,
    var lowTempLimit: Int,
    var highTempLimit: Int,
    var smartCharging: Int
) {

    /**
     * These are named limits and defaults for the settings, but nothing in this class checks the
     * fields against them.
     */
    companion object Constants {
        const val MIN_TEMP_LIMIT = 20
        const val MAX_TEMP_LIMIT = 30
        const val MIN_SIGNED_BYTE = -128
        const val MAX_CHARGE_CONDITION = 4
        const val MIN_CHARGE_RATE = 1
        const val MAX_CHARGE_LEVEL = 90
        const val DEFAULT_CHARGE_LEVEL = 100
        const val NO_LIMIT = 0
    }

}
