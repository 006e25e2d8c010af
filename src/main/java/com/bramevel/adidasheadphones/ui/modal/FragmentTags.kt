/*
 * Holds a single private tag string for a fragment.
 */
package com.bramevel.adidasheadphones.ui.modal

object FragmentTags {
    private const val TAG = "PreviousDevicesFragment"
}
