/*
 * Holds a single private string constant, SCREEN_NAME, readable only inside this object.
 */
package com.bramevel.adidasheadphones.ui.modal.viewmodels

object PreviousDevicesConstants {
    private const val SCREEN_NAME = "PreviousDevices"
}
