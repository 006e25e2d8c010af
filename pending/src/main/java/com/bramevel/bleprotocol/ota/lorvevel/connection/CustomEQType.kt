/*
 * Defines the fixed band templates for the custom equaliser. LorvevelEQData.prepareIirParams turns
 * each CustomBand, one for one and in list order, into an IIR parameter for the device. A band
 * with a null gainValue takes the user's percent for the matching EQFrequency, converted to dB. A
 * band with a set gainValue always sends that fixed gain. On read-back only the five EQFrequency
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
                gainValue = 0.0f,
                qValue = 0.9f,
                filterType = LorvevelEQBandType.HIGH_PASS.value
            ),
            CustomBand(
                frequency = EQFrequency.BASS.frequency,//es 220
                gainValue = null,
                qValue = 0.7f,
                filterType = LorvevelEQBandType.LOW_SHELF.value
            ),
            CustomBand(
                frequency = 300,
                gainValue = -18.5f,
                qValue = 0.17f,
                filterType = LorvevelEQBandType.BAND_PASS.value
            ),
            CustomBand(
                frequency = EQFrequency.LOW.frequency,
                gainValue = null,
                qValue = 1.0f,
                filterType = LorvevelEQBandType.BAND_PASS.value
            ),
            CustomBand(
                frequency = EQFrequency.MID.frequency,
                gainValue = null,
                qValue = 1.0f,
                filterType = LorvevelEQBandType.BAND_PASS.value
            ),
            CustomBand(
                frequency = 1500,
                gainValue = 5.0f,
                qValue = 0.7f,
                filterType = LorvevelEQBandType.HIGH_SHELF.value
            ),
            CustomBand(
                frequency = EQFrequency.UPPER.frequency,
                gainValue = null,
                qValue = 1.0f,
                filterType = LorvevelEQBandType.BAND_PASS.value
            ),
            CustomBand(
                frequency = 2900,
                gainValue = 11.0f,
                qValue = 0.95f,
                filterType = LorvevelEQBandType.BAND_PASS.value
            ),
            CustomBand(
                frequency = EQFrequency.HIGH.frequency,
                gainValue = null,
                qValue = 0.7f,
                filterType = LorvevelEQBandType.HIGH_SHELF.value
            ),
            CustomBand(
                frequency = 6900,
                gainValue = -12.0f,
                qValue = 2.0f,
                filterType = LorvevelEQBandType.BAND_PASS.value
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
                gainValue = null,
                qValue = 0.7f,
                filterType = LorvevelEQBandType.LOW_SHELF.value
            ),
            CustomBand(
                frequency = EQFrequency.LOW.frequency,
                gainValue = null,
                qValue = 1.0f,
                filterType = LorvevelEQBandType.BAND_PASS.value
            ),
            CustomBand(
                frequency = EQFrequency.MID.frequency,
                gainValue = null,
                qValue = 1.0f,
                filterType = LorvevelEQBandType.BAND_PASS.value
            ),
            CustomBand(
                frequency = EQFrequency.UPPER.frequency,
                gainValue = null,
                qValue = 1.0f,
                filterType = LorvevelEQBandType.BAND_PASS.value
            ),
            CustomBand(
                frequency = EQFrequency.HIGH.frequency,
                gainValue = null,
                qValue = 0.7f,
                filterType = LorvevelEQBandType.HIGH_SHELF.value
            )
        )
    )
}
