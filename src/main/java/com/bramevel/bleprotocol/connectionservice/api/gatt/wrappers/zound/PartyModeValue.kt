/*
 * Party mode states with their wire numbers; fromValue returns null for any number outside 0 to 3.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

enum class PartyModeValue(val value: Int) {
    STOP(0),
    START(1),
    STOP_FAILED(2),
    START_FAILED(3);

    fun toByte() = value.toByte()

    companion object {
        private val map = values().associateBy { it.value }
        fun fromValue(type: Int) = map[type]
    }
}
