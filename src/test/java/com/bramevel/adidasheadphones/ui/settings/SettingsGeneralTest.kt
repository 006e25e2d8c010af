package com.bramevel.adidasheadphones.ui.settings

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import com.bramevel.adidasheadphones.BuildConfig
import com.bramevel.adidasheadphones.R
import host.newsletter.NewsletterServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsGeneralTest : SettingsScreenHost() {
    private val newsletter = NewsletterServer().also { BuildConfig.NEWSLETTER_API_URL = it.baseUrl }

    @After
    fun stopServer() = newsletter.close()

    @Test
    fun newsletterSubscribeAndUnsubscribeAgainstItsServiceButNotAnInvalidAddress() {
        val activity = open(0)
        activity.click("NEWSLETTER")
        val screen = activity.screen.requireView()
        val switch = screen.findViewById<CompoundButton>(R.id.newsletterSwitch)
        val email = screen.findViewById<EditText>(R.id.newsletterEmail)
        val submit = screen.findViewById<View>(R.id.subscribeButton)
        switch.performClick(); idle()
        email.setText("runner@nowhere"); idle()
        assertFalse(submit.isEnabled)
        assertTrue("Please enter a valid email address." in activity.texts())
        email.setText("runner@example.com"); idle()
        submit.performClick()
        waitFor("subscribed") { newsletter.subscribers.contains("runner@example.com") && submit.visibility == View.GONE }
        switch.performClick()
        waitFor("unsubscribed") { newsletter.subscribers.isEmpty() }
    }
}
