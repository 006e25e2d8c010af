/*
 * Tone control modes numbered 0 to 2; toByte writes the number, and fromValue maps it back or
 * returns null.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

enum class ToneControlValue(val value: Int) {
    VOICE_CLARITY(0),
    MARSHALL(1),
    BOOST(2);

    fun toByte() = value.toByte()

    companion object {
        private val map = values().associateBy { it.value }
        fun fromValue(type: Int) = map[type]
    }
}
