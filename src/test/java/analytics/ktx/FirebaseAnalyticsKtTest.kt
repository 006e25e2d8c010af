package analytics.ktx

import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import singleton.Singleton

@RunWith(RobolectricTestRunner::class)
class FirebaseAnalyticsKtTest {
    @Test
    fun logsEventsWithTheirAndTheDefaultParameters() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val analytics = Singleton.analytics
        analytics.setDefaultEventParameters { putString("device", "FREEMAN") }
        analytics.logEvent("eq_changed") { putLong("preset", 3) }

        val event = analytics.loggedEvents.last()
        assertEquals("eq_changed", event.name)
        assertEquals(3L, event.params.getLong("preset"))
        assertEquals("FREEMAN", event.params.getString("device"))
    }
}
