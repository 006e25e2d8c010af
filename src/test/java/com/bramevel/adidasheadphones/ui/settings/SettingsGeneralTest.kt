/*
 * Exercises general settings screens reached from the main list. These are the newsletter form,
 * which talks to the test application's newsletter service, the privacy link in the newsletter
 * text, and the quality program switch stored in CommonPreferences. The last is the help manual
 * chooser, which hands a device's manual URL to a view intent. The newsletter object is kept on
 * TestConnectionServiceApplication, and its subscribers show what the screen sent.
 */
package com.bramevel.adidasheadphones.ui.settings

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.common.AdidasHeadphones
import android.widget.CompoundButton
import android.widget.EditText
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.TestConnectionServiceApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingsGeneralTest : SettingsScreenHost() {
    /**
     * Taken from the test application, so the subscribers read here are the ones the newsletter
     * screen reached.
     */
    private val newsletter = TestConnectionServiceApplication.newsletter

    @Test
    fun newsletterSubscribeAndUnsubscribeAgainstItsServiceButNotAnInvalidAddress() {
        val activity = open(0)
        activity.click("NEWSLETTER")
        var screen = activity.screen.requireView()
        val email = screen.findViewById<EditText>(R.id.newsletterEmail)
        val submit = screen.findViewById<View>(R.id.subscribeButton)
        // The address field stays hidden until the switch is turned on.
        assertFalse(email.isShown)
        screen.findViewById<CompoundButton>(R.id.newsletterSwitch).performClick(); idle()
        email.setText("runner@nowhere"); idle()
        // This address is rejected: the submit button stays disabled and the error text is on
        // screen.
        assertFalse(submit.isEnabled)
        assertTrue("Please enter a valid email address." in activity.texts())
        email.setText("runner@example.com"); idle()
        submit.performClick()
        // The subscription completes some time after the click; once accepted, the submit button
        // is gone.
        waitFor("subscribed") { newsletter.subscribers.contains("runner@example.com") && submit.visibility == View.GONE }
        // Opened again, the screen shows the stored subscription; switched off, the field goes and the switch stays.
        activity.onBackPressedDispatcher.onBackPressed(); idle()
        activity.click("NEWSLETTER")
        // The screen's view is created again after going back, so the root view is fetched anew
        // and the earlier views are not reused.
        screen = activity.screen.requireView()
        val switch = screen.findViewById<CompoundButton>(R.id.newsletterSwitch)
        assertTrue(switch.isChecked && "runner@example.com" in activity.texts())
        switch.performClick()
        waitFor("unsubscribed") { newsletter.subscribers.isEmpty() && !screen.findViewById<View>(R.id.newsletterEmail).isShown }
        assertTrue(switch.isShown && switch.isEnabled && !switch.isChecked)
    }

    @Test
    fun newsletterPrivacyLinkShowsThePrivacyPolicy() {
        val activity = open(0)
        activity.click("NEWSLETTER")
        // The privacy text must carry exactly one ClickableSpan, since single() fails on none or
        // several. Calling its onClick acts as a tap on the link and opens the web view with the
        // policy as inline HTML.
        val link = activity.screen.requireView().findViewById<TextView>(R.id.privacyPolicyText)
        (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java).single().onClick(link); idle()
        assertTrue(shadowOf(activity.screen.requireView().findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL.data.contains("<h1>Privacy policy</h1>"))
    }

    @Test
    fun qualityProgramAcceptanceIsStored() {
        val activity = open(0)
        activity.click("ANONYMOUS DATA")
        val switch = activity.views<CompoundButton>().first { it.isShown }
        // A fresh app has not accepted the program, so one click accepts it.
        assertFalse(switch.isChecked)
        switch.performClick(); idle()
        assertEquals(CommonPreferences.QualityProgramState.ACCEPTED, CommonPreferences(app).getQualityProgramState())
    }

    @Test
    fun helpOpensThePickedDevicesManual() {
        val activity = open(0)
        activity.click("HELP")
        activity.click("USER MANUAL")
        assertEquals(R.id.helpDeviceSelectionSettingsFragment, activity.selectedItem)
        val devices = activity.findViewById<RecyclerView>(R.id.deviceSelection)
        // The first row must open a view intent for the manual URL of the enum's first entry, so
        // the list follows the enum's order.
        devices.getChildAt(0).performClick(); idle()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(AdidasHeadphones.values().first().userManualUrl, page.dataString)
    }
}
