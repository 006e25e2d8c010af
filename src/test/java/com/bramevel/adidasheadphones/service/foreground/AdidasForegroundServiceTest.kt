/*
 * Checks that AdidasForegroundService's companion startService and stopService start and stop the
 * service, and that the running service is in the foreground with one notification. Robolectric
 * records started intents instead of creating services. The test therefore picks the service's
 * intent from the recorded ones, builds the service from that intent, and destroys it itself after
 * the stop request.
 */
package com.bramevel.adidasheadphones.service.foreground

import android.app.NotificationManager
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.bramevel.adidasheadphones.ConnectionServiceApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdidasForegroundServiceTest {
    @Test
    fun serviceIsStartedInTheForegroundAndStopped() {
        val app = RuntimeEnvironment.getApplication() as ConnectionServiceApplication
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        AdidasForegroundService.startService(app)
        // The sequence ends when no recorded intent is left, and first throws if none of them
        // names this service; other services the app started are skipped.
        val started: Intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component!!.className == AdidasForegroundService::class.java.name }

        val controller = Robolectric.buildService(AdidasForegroundService::class.java, started).create().startCommand(0, 1)
        assertNotNull(shadowOf(controller.get()).lastForegroundNotification)
        // The foreground notification is the only one posted.
        assertEquals(1, notifications.size())

        AdidasForegroundService.stopService(app)
        assertEquals(AdidasForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // The system destroys the stopped service, and its ongoing notification goes with it.
        controller.destroy()
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
