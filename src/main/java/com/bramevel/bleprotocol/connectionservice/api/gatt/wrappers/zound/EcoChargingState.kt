/*
 * Maps the eco-charging integer to a state and back to a byte. Any value other than 0, 1 or 2
 * gives null.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

enum class EcoChargingState(val value: Int) {
    DISABLED(0x00),
    LEGACY(0x01),
    EXTENDED(0x02);

    fun toByte(): Byte = value.toByte()

    companion object {
        private val map = EcoChargingState.values().associateBy(EcoChargingState::value)
        fun fromValue(type: Int): EcoChargingState? = map[type]
    }
}
