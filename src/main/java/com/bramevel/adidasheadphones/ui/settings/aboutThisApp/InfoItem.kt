/*
 * Models one labelled text row in the about-this-app list; copying is off unless requested, and
 * its type is always ITEM.
 */
package com.bramevel.adidasheadphones.ui.settings.aboutThisApp

data class InfoItem(
    override val name: String,
    val value: String,
    val allowCopy: Boolean = false,
) : AboutThisAppItem() {
    override val type: AboutItemType
        get() = AboutItemType.ITEM
}
