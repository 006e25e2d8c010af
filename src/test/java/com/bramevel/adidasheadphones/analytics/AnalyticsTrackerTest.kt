/*
 * Checks that the analytics tracker logs nothing to Firebase Analytics until
 * setAnalyticsEnabled(true). After that, events must carry a device_type parameter and screens a
 * screen_name. Counts are taken against the events already logged when the test began.
 */
package com.bramevel.adidasheadphones.analytics

import com.bramevel.adidasheadphones.ConnectionServiceApplication
import com.bramevel.adidasheadphones.utils.getAdidasApplication
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsTrackerTest {
    @Test
    fun eventsAreSentOnlyOnceTheQualityProgramIsAccepted() {
        val app = RuntimeEnvironment.getApplication() as ConnectionServiceApplication
        val tracker = app.getAdidasApplication().analyticsTracker
        val firebase = FirebaseAnalytics.getInstance(app)
        val before = firebase.loggedEvents.size

        tracker.trackEvent("eq_open", EventDeviceType.from(BLEDevice.Type.KALLA))
        // While analytics is disabled, the logged event count must not change.
        assertEquals(before, firebase.loggedEvents.size)

        tracker.setAnalyticsEnabled(true)
        tracker.trackEvent("eq_open", EventDeviceType.from(BLEDevice.Type.ASLLANI_RAW))
        tracker.trackScreen("bluetooth_off")
        // takeLast(2) picks the event and the screen logged just above, in that order.
        val (event, screen) = firebase.loggedEvents.takeLast(2)
        // ASLLANI_RAW must be reported with the device type asllani.
        assertEquals("eq_open" to "asllani", event.name to event.params.getString("device_type"))
        assertEquals("bluetooth_off", screen.params.getString("screen_name"))
        assertEquals(EventDeviceType.UNKNOWN, EventDeviceType.from(null))
    }
}
