/*
 * Converts equalizer settings between raw characteristic bytes and EQConfig. Decoding widens each
 * byte to an unsigned 0..255 value and checks the length and the per-position ranges. It then
 * reads the first five bytes as bass, low, mid, upper and treble. Rejected input decodes to all
 * zeros instead of throwing. Encoding writes the same five fields in the same order, into five
 * bytes or, when extended, eight.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import timber.log.Timber

class EqConfigCodec {

    companion object {
        private const val EXTENDED_DATA_LENGTH: Int = 8
        private const val DATA_LENGTH: Int = 5

        /**
         * Masking with 0xFF turns signed bytes back into 0..255, so a raw byte of -1 is checked as
         * 255 instead of failing the negative test.
         */
        private fun isByteDataValid(data: ByteArray) = isIntDataValid(data.map {it.toInt().and(0xFF)}.toIntArray())

        private fun isIntDataValid(data: IntArray): Boolean {
            if (data.isEmpty()) {
                Timber.d("isDataValid: data is empty")
                return false
            }
            // Only the two lengths the encoder produces pass. In an eight-byte value, bytes 5..7
            // must also be 0..10, even though decoding never reads them.
            if (data.size != EXTENDED_DATA_LENGTH && data.size != DATA_LENGTH) {
                Timber.d("isDataValid: data length is not valid: ${data.size}")
                return false
            }
            for ((i, value) in data.withIndex()) {
                // Values above 10 are only accepted as 0xFF at indices 1..3
                if (value < 0
                    || value > 10
                    && !(value == 0xFF && i in 1..3)
                ) {
                    Timber.d("isDataValid: value at index: $i is not valid: $value")
                    return false
                }
            }
            return true
        }

        @ExperimentalUnsignedTypes
        fun byteArrayToEqConfig(data: ByteArray): EQConfig {
            // Example: [5, 0xFF, 3, 10, 2] passes and gives low = 255, while [5, 11, 3, 10, 2]
            // fails at index 1 and yields the all-zero config.
            return if (isByteDataValid(data)){
                EQConfig(
                    bass = data[0].toInt().and(0xFF),
                    low = data[1].toInt().and(0xFF),
                    mid = data[2].toInt().and(0xFF),
                    upper = data[3].toInt().and(0xFF),
                    treble = data[4].toInt().and(0xFF)
                )
            } else {
                Timber.d("byteArrayToEQConfig: data not valid, return empty array")
                EQConfig(
                    bass = 0,
                    low = 0,
                    mid = 0,
                    upper = 0,
                    treble = 0
                )
            }
        }

        @ExperimentalUnsignedTypes
        fun eqConfigToByteArray(data: EQConfig, extended: Boolean): ByteArray {
            val result = if (extended) {
                ByteArray(EXTENDED_DATA_LENGTH)
            } else {
                ByteArray(DATA_LENGTH)
            }
            result[0] = data.bass.toByte()
            result[1] = data.low.toByte()
            result[2] = data.mid.toByte()
            result[3] = data.upper.toByte()
            result[4] = data.treble.toByte()
            // The extended format pads the trailing bytes with zeros
            if (extended) {
                result[5] = 0
                result[6] = 0
                result[7] = 0
            }
            return result
        }
    }
}
