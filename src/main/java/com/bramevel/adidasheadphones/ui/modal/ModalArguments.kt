/*
 * Shared argument keys and a dialog tag for modal fragments.
 */
package com.bramevel.adidasheadphones.ui.modal

object ModalArguments {
    const val DEVICE_ID_KEY = "deviceId"
    const val TYPE_KEY = "type"
    const val FORGET_DIALOG_TAG = "forgetDialog"
}
