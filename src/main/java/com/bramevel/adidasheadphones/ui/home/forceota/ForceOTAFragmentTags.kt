/*
 * Holds a private name constant for the force-update fragment.
 */
package com.bramevel.adidasheadphones.ui.home.forceota

class ForceOTAFragmentTags {
    companion object {
        private const val FRAGMENT_NAME = "ForceOTAFragment"
    }
}
