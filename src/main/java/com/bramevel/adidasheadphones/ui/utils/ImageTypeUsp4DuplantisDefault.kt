/*
 * Implements a (BLEDevice.Color) -> Int function that returns one fixed drawable resource ID,
 * whatever color is passed in.
 */
package com.bramevel.adidasheadphones.ui.utils

import com.bramevel.adidasheadphones.R
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

internal object ImageTypeUsp4DuplantisDefault : (BLEDevice.Color) -> Int {
    override fun invoke(it: BLEDevice.Color): Int {
        return R.drawable.onboarding_usp4_duplantis_generic
    }
}
