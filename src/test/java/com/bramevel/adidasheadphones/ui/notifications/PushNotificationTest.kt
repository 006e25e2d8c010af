/*
 * Checks that a push message received by the messaging service while SettingsActivity is in front
 * appears as an alert dialog showing the notification body, and that the dialog's positive button
 * closes it. The config flag is switched on before the activity is built and off again after each
 * test. The main looper is drained after the message and again after the click, so posted work
 * runs before each assertion.
 */
package com.bramevel.adidasheadphones.ui.notifications

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bramevel.adidasheadphones.AppConfig
import com.bramevel.adidasheadphones.ui.settings.SettingsActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    /**
     * Resets the shared flag so later tests in the same process start with it off.
     */
    @After
    fun tearDown() = AppConfig.setEnabled(false)

    @Test
    fun pushMessageIsShownAsADialogOverTheOpenScreen() {
        // The launcher screen has run (it marks the app initialised).
        AppConfig.setEnabled(true)
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.createIntent(app, 0)).setup()
        val push = Robolectric.buildService(PushNotificationService::class.java).create().get()

        // The title is set too, but only the body is compared with the dialog's message view.
        push.onMessageReceived(RemoteMessage(RemoteMessage.Notification("New firmware", "Update your headphones")))
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Update your headphones", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!dialog.isShowing)
    }
}
