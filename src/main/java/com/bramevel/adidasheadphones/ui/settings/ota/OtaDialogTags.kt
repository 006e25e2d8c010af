/*
 * Holds the shared tag under which the update failed dialog is shown.
 */
package com.bramevel.adidasheadphones.ui.settings.ota

internal object OtaDialogTags {
    const val errorDialogTag = "ota_error_dialog"
}
