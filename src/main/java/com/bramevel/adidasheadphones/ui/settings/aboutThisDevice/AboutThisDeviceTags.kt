/*
 * Declares a log tag string that, being private at top level, is visible only within this file.
 */
package com.bramevel.adidasheadphones.ui.settings.aboutThisDevice

private const val TAG = "AboutThisDeviceSettingsFragment"
