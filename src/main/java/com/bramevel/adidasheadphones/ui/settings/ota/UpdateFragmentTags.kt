/*
 * Holds one private tag string inside an internal object.
 */
package com.bramevel.adidasheadphones.ui.settings.ota

internal object UpdateFragmentTags {
    private const val updateCheckTag = "UpdateCheckFragment"
}
