/*
 * Maps the charging-cable integer to a status and back to a byte. Any value other than 0 or 1
 * gives null.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

enum class ChargingCableStatus(val value: Int) {
    NOT_CONNECTED(0x00),
    CONNECTED(0x01);

    fun toByte(): Byte = value.toByte()

    companion object {
        private val map = ChargingCableStatus.values().associateBy(ChargingCableStatus::value)
        fun fromValue(type: Int): ChargingCableStatus? = map[type]
    }
}
