/*
 * Holds the debounce timings and log tag that EQViewModel uses for preset picking and scheduling
 * device EQ refreshes.
 */
package com.bramevel.adidasheadphones.ui.settings.eq.viewmodels

internal object EQViewModelConstants {
    // Delay after scroll stops before applying the pending preset
    const val SCROLL_DELAY_MS = 400L

    // Minimum time after applying a preset before refreshing EQ values from the device
    const val SETTLE_DELAY_MS = 800L

    const val TAG = "EQViewModel"
}
