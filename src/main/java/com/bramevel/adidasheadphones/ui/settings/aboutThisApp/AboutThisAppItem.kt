/*
 * Sealed root of the about-screen entries, where each subclass supplies a nullable name and an
 * AboutItemType.
 */
package com.bramevel.adidasheadphones.ui.settings.aboutThisApp

sealed class AboutThisAppItem {
    abstract val name: String?
    abstract val type: AboutItemType

    enum class AboutItemType {
        NAVIGATION, BROWSER, ITEM
    }
}
