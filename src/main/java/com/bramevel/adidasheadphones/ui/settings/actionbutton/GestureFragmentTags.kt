/*
 * Declares a string constant visible only inside this file.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton

private const val gestureFragmentTag = "ABGestureSettingsFragment"
