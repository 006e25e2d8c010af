/*
 * Reads and writes the night mode characteristic as one byte. Only a first byte of exactly 1
 * parses as on, an empty payload parses as off, and writes send 1 or 0.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

class NightModeWrapper(gattHandler: GattHandler) :
    SampledCharacteristic<Boolean>(BLECharacteristic.NIGHT_MODE, gattHandler) {

    override fun encodeValue(value: Boolean): ByteArray {
        return toBytes(value)
    }

    override fun parseValue(data: ByteArray) = data.isNotEmpty() && data[0].toInt() == 1

    fun toBytes(data: Boolean): ByteArray = byteArrayOf(if (data) 1.toByte() else 0.toByte())
}
