/*
 * Builds a NavController over the settings navigation graph with two stub navigators, then checks
 * that destination ids and generated directions resolve the way the settings screens use them. The
 * stubs are registered under the "fragment" and "dialog" names, and their navigate simply returns
 * the destination. The controller therefore keeps its back stack without creating any fragment or
 * dialog. Most checks take a fresh controller from nav(), so one navigation cannot leave back
 * stack state for the next.
 */
package com.bramevel.adidasheadphones.ui.settings

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.settings.aboutThisApp.AboutThisAppFragmentDirections
import com.bramevel.adidasheadphones.ui.settings.aboutThisApp.WebViewFragmentArgs
import com.bramevel.adidasheadphones.ui.settings.actionbutton.ABGestureSettingsFragmentDirections
import com.bramevel.adidasheadphones.ui.settings.actionbutton.ABSettingsFragmentDirections
import com.bramevel.adidasheadphones.ui.settings.actionbutton.spotify.SpotifyListFragmentDirections
import com.bramevel.adidasheadphones.ui.settings.ota.UpdateCheckFragmentDirections
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Walks the settings graph the way SettingsActivity and the settings screens do. */
@RunWith(RobolectricTestRunner::class)
class NavigationSettingsTest {
    @Navigator.Name("fragment")
    class ScreenNavigator : Navigator<NavDestination>() {
        override fun createDestination() = NavDestination(this)
        /**
         * Returning the destination tells the controller the navigation happened, so it is pushed
         * on the back stack as if it were shown.
         */
        override fun navigate(destination: NavDestination, args: Bundle?, navOptions: NavOptions?, navigatorExtras: Extras?) = destination
    }

    @Navigator.Name("dialog")
    class DialogNavigator : Navigator<NavDestination>() {
        override fun createDestination() = NavDestination(this)
        override fun navigate(destination: NavDestination, args: Bundle?, navOptions: NavOptions?, navigatorExtras: Extras?) = destination
    }

    /**
     * Both navigators must be in the provider before setGraph, because inflating the graph looks
     * up a navigator for each destination's type.
     */
    private fun nav() = NavController(RuntimeEnvironment.getApplication()).apply {
        navigatorProvider.addNavigator(ScreenNavigator())
        navigatorProvider.addNavigator(DialogNavigator())
        setGraph(R.xml.navigation_settings)
    }

    @Test
    fun everyRouteCodeScreenAndMainListRowIsReachable() {
        // The destinations SettingsActivity opens for route codes 1 to 6.
        listOf(R.id.ABSettingsFragment, R.id.EQFragment, R.id.customActionDetailedFragment,
            R.id.customActionSettingsPagerFragment, R.id.updateCheckFragment, R.id.EQSettingsFragment).forEach {
            // A new controller for each id, so each navigation starts from the graph's start
            // destination rather than the previous screen.
            val nav = nav()
            nav.navigate(it)
            assertEquals(it, nav.currentDestination!!.id)
        }
        val rows = listOf(
            SettingsFragmentDirections.actionToAboutThisApp(), SettingsFragmentDirections.actionToAboutThisDevice(),
            SettingsFragmentDirections.actionToAppConnection(), SettingsFragmentDirections.actionToAbSettings(),
            SettingsFragmentDirections.actionToCustomActionSettings(), SettingsFragmentDirections.actionToQualityProgramSettings(),
            SettingsFragmentDirections.actionToSpotifyTapSettings(), SettingsFragmentDirections.actionToNoiseControlSettings(),
            SettingsFragmentDirections.actionToUpdateCheck(), SettingsFragmentDirections.actionToAutoPlayPauseSettings(),
            SettingsFragmentDirections.actionToHelp(), SettingsFragmentDirections.actionToInteractionSounds(),
            SettingsFragmentDirections.actionToPowerFoyleMain(), SettingsFragmentDirections.actionToTouchControl(),
            SettingsFragmentDirections.actionToEq(), SettingsFragmentDirections.actionToEqSettings(),
            SettingsFragmentDirections.actionToBatteryPreservation(), SettingsFragmentDirections.actionToEcoCharging(),
            SettingsFragmentDirections.actionToNewsletterSettings(), SettingsFragmentDirections.actionToCustomActionSettingsPager(),
        )
        rows.forEach { directions ->
            val nav = nav()
            nav.navigate(directions)
            // The entry under each new screen must be settingsFragment, which shows both that the
            // action exists and that it leads from the main list.
            assertEquals(R.id.settingsFragment, nav.previousBackStackEntry!!.destination.id)
        }
    }

    @Test
    fun screensMoveOnByTheirOwnActions() {
        val nav = nav()
        nav.navigate(SettingsFragmentDirections.actionToAbSettings())
        // The gesture index 2 is passed in here and handed back by the list's return action.
        nav.navigate(ABSettingsFragmentDirections.toABGestureSetting(2))
        nav.navigate(ABGestureSettingsFragmentDirections.toSpotifyListFragment())
        nav.navigate(SpotifyListFragmentDirections.toAbGestureSettings(2))
        // The pick returns to one gesture screen, not a second one on top of the first.
        assertEquals(R.id.ABGestureSettingsFragment, nav.currentDestination!!.id)
        // With the action-button list directly below, neither the Spotify list nor the earlier
        // gesture screen remains between them.
        assertEquals(R.id.ABSettingsFragment, nav.previousBackStackEntry!!.destination.id)

        // Reading the URL back through WebViewFragmentArgs checks that the argument's name and
        // type match what the fragment parses.
        nav.navigate(AboutThisAppFragmentDirections.actionToWebView(R.string.help_title_uc, "http://127.0.0.1/manual"))
        assertEquals("http://127.0.0.1/manual", WebViewFragmentArgs.fromBundle(nav.currentBackStackEntry!!.arguments!!).webUrl)

        // Actions are looked up from the current destination, so the update check screen is made
        // current first to give the next action its source.
        nav.navigate(R.id.updateCheckFragment)
        nav.navigate(UpdateCheckFragmentDirections.actionUpdateCheckFragmentToUpdateBtcNotConnectedFragment())
        assertEquals(R.id.updateBtcNotConnectedFragment, nav.currentDestination!!.id)
    }
}
