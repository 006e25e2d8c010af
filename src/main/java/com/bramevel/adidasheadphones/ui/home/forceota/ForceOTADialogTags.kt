/*
 * Holds the tag under which the force-update dialog is shown in the fragment manager.
 */
package com.bramevel.adidasheadphones.ui.home.forceota

class ForceOTADialogTags {
    companion object {
        const val DIALOG_TAG = "force_ota_dialog"
        private const val DIALOG_FRAGMENT_NAME = "ForceOTADialogFragment"
    }
}
