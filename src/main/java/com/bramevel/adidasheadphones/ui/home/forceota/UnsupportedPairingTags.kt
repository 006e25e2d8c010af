/*
 * Holds a private name constant for the unsupported-pairing fragment.
 */
package com.bramevel.adidasheadphones.ui.home.forceota

class UnsupportedPairingTags {
    companion object {
        private const val FRAGMENT_NAME = "UnsupportedPairingFragment"
    }
}
