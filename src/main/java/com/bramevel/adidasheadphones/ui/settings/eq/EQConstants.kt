/*
 * Holds shared equalizer numbers: the band count and the bar animation length.
 */
package com.bramevel.adidasheadphones.ui.settings.eq

object EQConstants {
    const val BAND_COUNT = 5
    const val ANIMATION_DURATION_MS = 300L // Duration for bar animations
}
