/*
 * Converts volume between one raw byte and an integer, with -1 marking unusable input.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

class VolumeWrapper(gattHandler: GattHandler) :
        SampledCharacteristic<Int>(BLECharacteristic.VOLUME, gattHandler) {

    override fun parseValue(data: ByteArray): Int =
            if (isInvalid(data)) -1 else data[0].toInt()

    /**
     * Accepts exactly one byte whose signed value is 0 to 127; e.g. 0xC8 reads as -56, so it
     * parses to -1.
     */
    private fun isInvalid(data: ByteArray) = data.isEmpty() || data.size > 1 || data[0] < 0

    override fun encodeValue(value: Int): ByteArray = encodeVolume(value)

    fun encodeVolume(data: Int): ByteArray =
            if (data < 0) {
                // Negative levels encode to an empty payload.
                byteArrayOf()
            } else {
                byteArrayOf(data.toByte())
            }
}
