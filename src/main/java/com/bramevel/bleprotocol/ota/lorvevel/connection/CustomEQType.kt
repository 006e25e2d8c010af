/*
 * Defines the fixed band templates for the custom equaliser. LorvevelEQData.prepareIirParams turns
 * each CustomBand, one for one and in list order, into an IIR parameter for the device. A band
 * with a null fixedGain takes the user's percent for the matching EQFrequency, converted to dB. A
 * band with a set fixedGain always sends that fixed gain. On read-back only the five EQFrequency
 * frequencies are kept, so fixed bands never change the user's values.
 */
package com.bramevel.bleprotocol.ota.lorvevel.connection

import com.lorvevel.sdk.api.utils.LorvevelEQBandType

/**
 * The list order is the band order in the payload, and its size becomes the payload's bandCount.
 * Adding or removing an entry therefore changes exactly what the device receives.
 */
enum class CustomEQType(val customBands: List<CustomBand>) {
    /**
     * Mixes the five adjustable bands with five fixed ones at 42, 300, 1500, 2900 and 6900 Hz, ten
     * in all. With bass at 50 percent the 220 Hz band is sent at 0 dB, while the 300 Hz band is
     * always sent at -18.5 dB.
     */
    SAMMY(
        listOf(
            CustomBand(
                frequency = 42,
                fixedGain = 0.0f,
                qValue = 0.9f,
                bandType = LorvevelEQBandType.HIGH_PASS.value
            ),
            CustomBand(
                frequency = EQFrequency.BASS.frequency,//es 220
                fixedGain = null,
                qValue = 0.7f,
                bandType = LorvevelEQBandType.LOW_SHELF.value
            ),
            CustomBand(
                frequency = 300,
                fixedGain = -18.5f,
                qValue = 0.17f,
                bandType = LorvevelEQBandType.BAND_PASS.value
            ),
            CustomBand(
                frequency = EQFrequency.LOW.frequency,
                fixedGain = null,
                qValue = 1.0f,
                bandType = LorvevelEQBandType.BAND_PASS.value
            ),
            CustomBand(
                frequency = EQFrequency.MID.frequency,
                fixedGain = null,
                qValue = 1.0f,
                bandType = LorvevelEQBandType.BAND_PASS.value
            ),
            CustomBand(
                frequency = 1500,
                fixedGain = 5.0f,
                qValue = 0.7f,
                bandType = LorvevelEQBandType.HIGH_SHELF.value
            ),
            CustomBand(
                frequency = EQFrequency.UPPER.frequency,
                fixedGain = null,
                qValue = 1.0f,
                bandType = LorvevelEQBandType.BAND_PASS.value
            ),
            CustomBand(
                frequency = 2900,
                fixedGain = 11.0f,
                qValue = 0.95f,
                bandType = LorvevelEQBandType.BAND_PASS.value
            ),
            CustomBand(
                frequency = EQFrequency.HIGH.frequency,
                fixedGain = null,
                qValue = 0.7f,
                bandType = LorvevelEQBandType.HIGH_SHELF.value
            ),
            CustomBand(
                frequency = 6900,
                fixedGain = -12.0f,
                qValue = 2.0f,
                bandType = LorvevelEQBandType.BAND_PASS.value
            )
        )
    ),
    /**
     * Holds only the five adjustable bands, so every gain sent comes from the user's fields. With
     * all of them at 0 percent, each band is sent at -6 dB.
     */
    GAHAN(
        listOf(
            CustomBand(
                frequency = EQFrequency.BASS.frequency,//220
                fixedGain = null,
                qValue = 0.7f,
                bandType = LorvevelEQBandType.LOW_SHELF.value
            ),
            CustomBand(
                frequency = EQFrequency.LOW.frequency,
                fixedGain = null,
                qValue = 1.0f,
                bandType = LorvevelEQBandType.BAND_PASS.value
            ),
            CustomBand(
                frequency = EQFrequency.MID.frequency,
                fixedGain = null,
                qValue = 1.0f,
                bandType = LorvevelEQBandType.BAND_PASS.value
            ),
            CustomBand(
                frequency = EQFrequency.UPPER.frequency,
                fixedGain = null,
                qValue = 1.0f,
                bandType = LorvevelEQBandType.BAND_PASS.value
            ),
            CustomBand(
                frequency = EQFrequency.HIGH.frequency,
                fixedGain = null,
                qValue = 0.7f,
                bandType = LorvevelEQBandType.HIGH_SHELF.value
            )
        )
    )
}
