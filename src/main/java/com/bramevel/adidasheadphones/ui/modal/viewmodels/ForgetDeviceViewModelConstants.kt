/*
 * Holds a single private string constant, TAG, readable only inside this object.
 */
package com.bramevel.adidasheadphones.ui.modal.viewmodels

object ForgetDeviceViewModelConstants {
    private const val TAG = "ForgetDeviceViewModel"
}
