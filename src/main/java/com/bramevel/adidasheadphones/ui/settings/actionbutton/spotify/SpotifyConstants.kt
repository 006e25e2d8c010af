/*
 * Holds the Spotify user URI as a constant private to this file.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton.spotify

private const val USER_URI = "spotify:user:example-user"
