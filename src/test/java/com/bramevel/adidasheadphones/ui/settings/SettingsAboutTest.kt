/*
 * Drives SettingsActivity's about screens by tapping visible labels. The app's about page opens
 * the terms and open-source pages in a web view and copies the version name. The about-us row
 * loads the support base URL, and the device page shows what the simulated headset reports and
 * copies firmware and serial values when tapped. Results are read from the shadow web view and
 * from the system clipboard.
 */
package com.bramevel.adidasheadphones.ui.settings

import android.content.ClipboardManager
import android.content.Context
import android.webkit.WebView
import app.support.SupportUrls
import com.bramevel.adidasheadphones.BuildConfig
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.settings.aboutThisApp.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingsAboutTest : SettingsScreenHost() {
    /**
     * Reads the first item of the primary clip; the !! fails the test if nothing has been copied
     * yet.
     */
    private fun clipboard() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    /**
     * lastLoadDataWithBaseURL holds the HTML handed to the web view as data, so the page content
     * is checked without any network load.
     */
    private fun SettingsActivity.page(): String = shadowOf(screen.requireView().findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL.data

    @Test
    fun aboutThisAppShowsTheTermsAndFossPagesAndCopiesTheVersion() {
        val activity = open(0)
        activity.click("ABOUT THIS APP")
        activity.click("TERMS AND CONDITIONS")
        assertEquals(R.id.termsConditionsSettingsFragment, activity.selectedItem)
        assertTrue(activity.page().contains("<h1>Terms and conditions</h1>"))
        // Back returns to the about list so the next label is on screen for click to find.
        activity.onBackPressedDispatcher.onBackPressed(); idle()
        activity.click("FREE AND OPEN SOURCE SOFTWARE")
        assertEquals(R.id.fossSettingsFragment, activity.selectedItem)
        assertTrue(activity.page().contains("open source", ignoreCase = true))
        activity.onBackPressedDispatcher.onBackPressed(); idle()
        activity.click(BuildConfig.VERSION_NAME)
        assertEquals(BuildConfig.VERSION_NAME, clipboard())
    }

    @Test
    fun aboutUsOpensTheBrandsPageInTheWebView() {
        val activity = open(0)
        activity.click("ABOUT THIS APP")
        activity.click("ABOUT US")
        assertTrue(activity.screen is WebViewFragment)
        assertEquals("ABOUT US", activity.supportActionBar?.title)
        assertEquals(SupportUrls.BASE_URL, shadowOf(activity.screen.requireView().findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun aboutThisDeviceShowsWhatTheHeadsetReportsAndCopiesTheFirmware() {
        val activity = open(0)
        activity.click("ABOUT THIS DEVICE")
        // The device values come from the headset over the connection, so the test polls until all
        // three strings are visible.
        waitFor("device information") { activity.texts().containsAll(listOf("Z.N.E. 01", "1.4.2", "SN-0042")) }
        activity.click("1.4.2")
        assertEquals("1.4.2", clipboard())
        activity.click("SN-0042")
        assertEquals("SN-0042", clipboard())
    }
}
