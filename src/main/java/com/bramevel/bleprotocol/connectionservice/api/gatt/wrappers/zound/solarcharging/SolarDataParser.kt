/*
 * Decodes a seven-byte solar payload into drain and gain floats after checking its length and
 * leading byte. Each value is a signed power-of-ten exponent byte followed by an unsigned 16-bit
 * mantissa read through ByteReader. Rejected input yields zero values rather than an exception.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging

import timber.log.Timber
import utils.ByteReader
import util.ByteUtils
import kotlin.math.pow

/** Solar energy drain and gain data parser for solar enabled devices */
class SolarDataParser {
    companion object {
        @JvmStatic
        /** Parses solar drain and gain values from a raw value.
         *  bytes - 7-byte array, containing solar data
         */
        fun parse(bytes: ByteArray): SolarData {

            // A wrong length or a nonzero first byte returns SolarData(0f, 0f), so callers cannot
            // tell a rejected payload from a real zero reading.
            if (!isValid(bytes)) {
                return SolarData(0f, 0f)
            }

            Timber.d("Got solar data bytes: ${ByteUtils.toHex(bytes)}")

            val drainExp = bytes[1]
            val drainRaw = ByteReader.readShort(bytes, 2)
            // The exponent byte is signed, so a mantissa of 250 with exponent 0xFF (-1) gives 250
            // * 0.1 = 25.0.
            val drain = drainRaw.toUShort().toFloat() * 10.0.pow(drainExp.toDouble()).toFloat()

            val gainExp = bytes[4]
            val gainRaw = ByteReader.readShort(bytes, 5)
            val gain = gainRaw.toUShort().toFloat() * 10.0.pow(gainExp.toDouble()).toFloat()

            val result = SolarData(drain, gain)

            Timber.i("Solar data: drain exp = ${drainExp.toInt()}, raw drain = ${drainRaw.toUShort()}, drain = $drain")
            Timber.i("Solar data: gain exp = ${gainExp.toInt()}, raw gain = ${gainRaw.toUShort()}, gain = $gain")

            return result
        }

        private fun isValid(bytes: ByteArray): Boolean {
            val size = bytes.size
            val offset = 0

            if (size != 7 || bytes[offset] != 0x00.toByte()) {
                return false
            }
            return true
        }
    }
}
