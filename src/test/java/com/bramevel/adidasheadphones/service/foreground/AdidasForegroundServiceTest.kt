package com.bramevel.adidasheadphones.service.foreground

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
        AdidasForegroundService.startService(app)
        val started: Intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component!!.className == AdidasForegroundService::class.java.name }

        val service = Robolectric.buildService(AdidasForegroundService::class.java, started).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)

        AdidasForegroundService.stopService(app)
        assertEquals(AdidasForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertTrue(shadowOf(service).isForegroundStopped.not())
    }
}
