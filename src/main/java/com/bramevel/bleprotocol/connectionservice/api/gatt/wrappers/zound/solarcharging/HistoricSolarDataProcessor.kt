/*
 * Decodes historic solar payload bodies. A 7-byte body becomes a HistoricSolarConfig, and a sample
 * body becomes scaled samples, each carrying a flag taken from its top bit. All members sit in the
 * companion object and keep no state. parseDataPoints needs a config from parseConfig, because
 * that config supplies the sample exponent.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging

import kotlin.math.pow
import timber.log.Timber
import util.ByteUtils
import utils.isOdd
import utils.shortAt

internal class HistoricSolarDataProcessor {

    companion object {

        private const val MIN_SHORT = Short.MIN_VALUE
        private const val MAX_SHORT = Short.MAX_VALUE
    /**
     * Reads a signed exponent byte followed by a 16-bit value. For example, exponent byte 0xFE
     * (-2) with value 1500 gives about 15.0.
     */
    private fun readScaledValue(bytes: ByteArray, exponentIndex: Int, valueIndex: Int): Double {
        val exponent = bytes[exponentIndex].toInt()
        // Masking with 0xffff reads the value as unsigned, so 0xFFFF gives 65535 rather than -1.
        val unscaledValue = bytes.shortAt(valueIndex).toInt() and 0xffff
        return scale(unscaledValue, exponent)
    }

    /**
     * Multiplies by 10^exponent; the power is narrowed to Float first, so results carry float
     * rounding.
     */
    private fun scale(value: Number, exponent: Int) = value.toDouble() * 10.0.pow(exponent).toFloat()

    private fun isConfigSizeValid(bytes: ByteArray) = bytes.size == 7

    private fun hasData(bytes: ByteArray) = bytes.isNotEmpty()

    @JvmStatic
    fun parseConfig(bytes: ByteArray, dataType: DataType): HistoricSolarConfig {
        // Throws IllegalArgumentException unless the body is exactly 7 bytes.
        require(isConfigSizeValid(bytes)) { "Historic solar data is invalid: ${ByteUtils.toHex(bytes)}" }
        val timeOffset: Double = readScaledValue(bytes, 0, 1)
        val timeDelta: Double = readScaledValue(bytes, 3, 4)
        // The sample exponent is kept raw; parseDataPoints applies it later to every sample.
        val exp = bytes[6].toInt()
        return HistoricSolarConfig(dataType, timeOffset, timeDelta, exp)
    }

    @JvmStatic
    fun parseDataPoints(bytes: ByteArray, config: HistoricSolarConfig): List<HistoricSolarDataSample> {
        if (!hasData(bytes)) {
            return emptyList()
        }
        // A trailing odd byte is dropped so that every step-2 index has a full pair; 5 bytes yield
        // two samples.
        val byteArray = if (bytes.size.isOdd()) {
            Timber.w("Byte array size is odd: ${bytes.size}, reduce!")
            bytes.copyOfRange(0, bytes.size - 1)
        } else {
            bytes
        }

        val dataPoints = mutableListOf<HistoricSolarDataSample>()
        when (config.type) {
            DataType.DRAIN,
            DataType.GAIN,
            DataType.BATTERY -> {
                for (i in byteArray.indices step 2) {
                    val rawSample = byteArray.shortAt(i).toUShort()
                    // Keeps the lower 15 bits. Raw 0x8064 gives sample 100 and top bits 0x8000,
                    // which equals MIN_SHORT as unsigned and so sets the flag.
                    val sample = rawSample.toInt() and MAX_SHORT.toUShort().toInt()
                    // the most significant bit indicates the charging state
                    val chargeIndicator = rawSample and (MAX_SHORT.toUShort().inv())
                    val isFull = chargeIndicator == MIN_SHORT.toUShort()
                    dataPoints.add(HistoricSolarDataSample(scale(sample, config.exponent), isFull))
                }
            }
        }
        return dataPoints
    }

    @JvmStatic
    fun logDataSet(dataSet: List<HistoricSolarDataSample>, config: HistoricSolarConfig) {
        // Formats each sample to four decimals and marks the flagged ones.
        val debugString = dataSet.joinToString {
            String.format("%.4f", it.value) + if (it.isCharging) " (charging)" else ""
        }
        Timber.i("Got this historic data set for ${config.type}: $debugString")
    }
    }
}
