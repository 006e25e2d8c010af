/*
 * Implements a (BLEDevice.Color) -> Int function that always returns the same drawable resource ID
 * and never reads the color.
 */
package com.bramevel.adidasheadphones.ui.utils

import com.bramevel.adidasheadphones.R
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

internal object ImageTypeUsp2AsllaniDefault : (BLEDevice.Color) -> Int {
    override fun invoke(it: BLEDevice.Color): Int {
        return R.drawable.onboarding_usp2_asllani_nightgrey
    }
}
