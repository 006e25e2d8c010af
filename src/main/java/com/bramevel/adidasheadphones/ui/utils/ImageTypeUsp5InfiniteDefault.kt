/*
 * Implements a (BLEDevice.Color) -> Int function that returns one fixed drawable resource ID,
 * ignoring the color it is given.
 */
package com.bramevel.adidasheadphones.ui.utils

import com.bramevel.adidasheadphones.R
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

internal object ImageTypeUsp5InfiniteDefault : (BLEDevice.Color) -> Int {
    override fun invoke(it: BLEDevice.Color): Int {
        return R.drawable.onboarding_usp5_infinite_nightgrey
    }
}
