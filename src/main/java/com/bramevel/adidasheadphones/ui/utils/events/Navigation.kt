/*
 * What a view model asks its screen to do: move along the nav graph with directions, or act on an
 * id (a destination id for the onboarding screens, an exit action for the Bluetooth-off screen).
 */
package com.bramevel.adidasheadphones.ui.utils.events

import androidx.navigation.NavDirections

sealed class Navigation {
    data class Destination(val directions: NavDirections) : Navigation()
    data class Message(val messageId: Int) : Navigation()
}
