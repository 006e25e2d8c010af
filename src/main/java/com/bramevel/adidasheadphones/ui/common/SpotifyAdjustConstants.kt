/*
 * Private constants: a package name, and a query-string template with uppercase placeholder
 * tokens.
 */
package com.bramevel.adidasheadphones.ui.common

private const val SPOTIFY_PACKAGE = "com.spotify.music"

private const val ADJUST_LINK =
    "adjust_campaign=PACKAGE_NAME&adjust_tracker=ADJUST_TRACKER_TOKEN&utm_source=adjust_preinstall"
