/*
 * Models an about-this-app list entry that holds NavDirections for where it leads, and its type is
 * always NAVIGATION.
 */
package com.bramevel.adidasheadphones.ui.settings.aboutThisApp

import androidx.navigation.NavDirections

data class NavigationItem(
    override val name: String,
    val navDirection: NavDirections,
) : AboutThisAppItem() {
    override val type: AboutItemType
        get() = AboutItemType.NAVIGATION
}
