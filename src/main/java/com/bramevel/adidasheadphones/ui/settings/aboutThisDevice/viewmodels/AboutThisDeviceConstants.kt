/*
 * Declares a string constant TAG holding the view model's class name, visible only within this
 * file.
 */
package com.bramevel.adidasheadphones.ui.settings.aboutThisDevice.viewmodels

private const val TAG = "AboutThisDeviceViewModel"
