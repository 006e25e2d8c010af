/*
 * Holds a single private integer constant in a public object.
 */
package com.bramevel.adidasheadphones.ui.settings.ota

object OtaConstants {
    private const val completeProgress = 100
}
