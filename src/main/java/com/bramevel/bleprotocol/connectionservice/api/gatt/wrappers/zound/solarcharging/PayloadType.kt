/*
 * Payload type codes found in a notification's first byte; fromByte throws NoSuchElementException
 * for unknown bytes.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging

internal enum class PayloadType(val byteValue: Byte) {
    EOD(0x00),
    CONFIGURATION(0x01),
    SAMPLE_SET(0x02);

    companion object {
        fun fromByte(value: Byte) = values().first { it.byteValue == value }
    }
}
