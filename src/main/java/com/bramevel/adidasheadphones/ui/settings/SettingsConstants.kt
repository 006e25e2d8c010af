/*
 * Keeps the destination ids of the settings screens in one shared mutable list, covering the main
 * settings page, about, terms, help, web view, newsletter, privacy and connection pages, alongside
 * two private strings.
 */
package com.bramevel.adidasheadphones.ui.settings

import com.bramevel.adidasheadphones.R

object SettingsConstants {

    private const val TAG: String = "SettingsActivity"
    private const val EXTRA_START_SETTINGS_SCREEN = "extra_start_settings_screen"

    val SETTINGS_SCREEN_IDS: MutableList<Int> = mutableListOf(
        R.id.settingsFragment,
        R.id.aboutThisAppFragment,
        R.id.termsConditionsSettingsFragment,
        R.id.fossSettingsFragment,
        R.id.qualityProgramSettingsFragment,
        R.id.HelpMainFragment,
        R.id.helpDeviceSelectionSettingsFragment,
        R.id.webViewFragment,
        R.id.NewsletterSettingsFragment,
        R.id.PrivacyPolicySettingsFragment,
        R.id.appConnectionFragment,
        R.id.connectSpotifyFragment,
        R.id.connectedSpotifyFragment
    )
}
