package com.bramevel.adidasheadphones.ui.settings.viewmodels

/**
 * Log tag shared by the music service's Web API client and its paging sources.
 */
object SpotifyDebugTags {
    const val debugTag = "SpotifyDebug"
}
