/*
 * Holds the user's five EQ gains as percentages, where 0 to 100 maps linearly onto -6 to 6 dB,
 * together with the CustomEQType template they apply to. Writes go from the secondary constructor
 * through toLorvevelPayload and prepareIirParams to createIirParam. Read-back goes through
 * dbToPercent and setBandGain. Only the five EQFrequency values link the percent fields to bands.
 */
package com.bramevel.bleprotocol.ota.lorvevel.connection

import com.lorvevel.libpeq.constant.Rate
import com.lorvevel.sdk.api.message.LorvevelEQPayload
import com.lorvevel.sdk.api.message.LorvevelEQPayload.EQIDParam
import timber.log.Timber
import java.util.LinkedList

class LorvevelEQData() {
    var bass: Int = 0
    var low: Int = 0
    var mid: Int = 0
    var upper: Int = 0
    var high: Int = 0
    /**
     * This is null after the no-arg constructor, which LorvevelController's read-back uses.
     * prepareIirParams then produces no bands, so such an object yields a payload with bandCount
     * 0.
     */
    private var type: CustomEQType? = null

    constructor(bass: Int, low: Int, mid: Int, upper: Int, high: Int, type: CustomEQType) : this() {
        this.bass = bass
        this.low = low
        this.mid = mid
        this.upper = upper
        this.high = high
        this.type = type
    }

    companion object GainConverter {
        private val percentRange = 0..100
        private val dbRange = -6..6

        /**
         * A linear map with no clamping. percentToDb(75) = 75 / 100 * 12 - 6 = 3.0, and
         * dbToPercent(1.0) = 7 / 12 * 100 = 58.3, truncated to 58. A device gain of 9 dB becomes
         * 125 percent.
         */
        private fun mapRange(gain: Float, oldRange: IntRange, newRange: IntRange): Float =
            (gain - oldRange.first) / (oldRange.last - oldRange.first) * (newRange.last - newRange.first) + newRange.first

        fun percentToDb(gain: Int): Float = mapRange(gain.toFloat(), percentRange, dbRange)

        fun dbToPercent(gain: Float): Int = mapRange(gain, dbRange, percentRange).toInt()
    }

    override fun toString(): String {
        return "LorvevelEQData(bass=$bass, low=$low, mid=$mid, upper=$upper, high=$high)"
    }

    fun toLorvevelPayload(): LorvevelEQPayload {

        val irrParams = prepareIirParams()
        Timber.d("createLorvevelEQPayload irrParams.size: ${irrParams.size}")

        return LorvevelEQPayload().apply {
            bandCount = irrParams.size
            iirParams = irrParams
            leftGain = 0f
            rightGain = 0f
            allSampleRates = listOf(
                Rate.R441.sampleRateValue,
                Rate.R48.sampleRateValue,
                Rate.R882.sampleRateValue,
                Rate.R96.sampleRateValue
            ).toIntArray()
        }
    }

    /**
     * Only exact matches of the five EQFrequency values are stored. Any other frequency, such as a
     * 300 Hz band read back from the device, is logged and ignored.
     */
    fun setBandGain(frequency: Int, gainValue: Int) {
        Timber.d("setEqData frequency $frequency gainValue $gainValue")
        when (frequency) {
            EQFrequency.BASS.frequency -> bass = gainValue
            EQFrequency.LOW.frequency -> low = gainValue
            EQFrequency.MID.frequency -> mid = gainValue
            EQFrequency.UPPER.frequency -> upper = gainValue
            EQFrequency.HIGH.frequency -> high = gainValue
            else -> {
                Timber.d("Skip frequency $frequency")
            }
        }
    }

    private fun createIirParam(
        customBand: CustomBand,
        gainValue: Int = 0
    ): EQIDParam =
        EQIDParam().apply {
            // A fixed template gain wins. Otherwise the percent is converted, so bass 100 gives
            // 6.0 dB and the default 0 gives -6.0 dB.
            this.gainValue = customBand.fixedGain ?: percentToDb(gainValue)
            bandType = customBand.bandType
            frequency = customBand.frequency
            qValue = customBand.qValue
        }.also { Timber.d("$customBand ${it.gainValue}") }

    /**
     * Follows the template's order. Bands outside EQFrequency get the default percent 0, which
     * matters only if their template gain is null.
     */
    private fun prepareIirParams(): LinkedList<EQIDParam> {
        val eqParameters = LinkedList<EQIDParam>()
        Timber.d("prepareIirParams for $type")
        type?.customBands?.forEach { customBand ->
            val param = when (customBand.frequency) {
                EQFrequency.BASS.frequency -> createIirParam(customBand, bass)
                EQFrequency.LOW.frequency -> createIirParam(customBand, low)
                EQFrequency.MID.frequency -> createIirParam(customBand, mid)
                EQFrequency.UPPER.frequency -> createIirParam(customBand, upper)
                EQFrequency.HIGH.frequency -> createIirParam(customBand, high)
                else -> createIirParam(customBand)
            }
            eqParameters.add(param)
        }
        return eqParameters
    }
}
