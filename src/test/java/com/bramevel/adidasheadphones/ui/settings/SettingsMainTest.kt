/*
 * Checks the main settings list against the connection state. While the headset is linked, device
 * rows are enabled, and the update row shows its indicator once a newer firmware is found. When
 * the link drops, the list disables its device rows, while a device screen closes the whole
 * activity. It also checks that back finishes an activity opened straight to a screen by route
 * code. The init block runs during construction, so the firmware is published before the host's
 * @Before connects.
 */
package com.bramevel.adidasheadphones.ui.settings

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.TestConnectionServiceApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsMainTest : SettingsScreenHost() {
    // A newer firmware than the headset's 1.4.2, published before the headset connects.
    init {
        TestConnectionServiceApplication.firmwareStore.publish(device.deviceType.name, "1.5.0", "bin", ByteArray(16))
    }

    /**
     * Picks the list child whose visible texts include the label; only rows the RecyclerView has
     * laid out are children, so a row outside them is not found.
     */
    private fun SettingsActivity.row(text: String): View =
        findViewById<RecyclerView>(R.id.settingsList).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }
        }

    @Test
    fun deviceRowsFollowTheConnectionAndTheUpdateRowShowsAChevron() {
        val activity = open(0)
        waitFor("update chevron") { activity.row("SOFTWARE UPDATE").findViewById<View>(R.id.firmwareIndicator).visibility == View.VISIBLE }
        assertTrue(activity.row("ABOUT THIS DEVICE").isEnabled)
        assertEquals(View.GONE, activity.row("ABOUT THIS DEVICE").findViewById<View>(R.id.firmwareIndicator).visibility)

        // Dropping the link disables device rows, but HELP stays enabled and the activity stays
        // open while the main list shows.
        headset.dropLink()
        waitFor("device rows disabled") { !activity.row("ABOUT THIS DEVICE").isEnabled }
        assertTrue(activity.row("HELP").isEnabled)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aRowOpensItsScreenWhichClosesWhenTheHeadsetGoes() {
        val activity = open(0)
        activity.click("NOISE CONTROL")
        assertEquals(R.id.noiseControlSettingsFragment, activity.selectedItem)
        headset.dropLink()
        // The same drop while a device screen shows finishes the activity.
        waitFor("settings closed") { activity.isFinishing }
    }

    @Test
    fun backClosesAScreenOpenedByRouteCode() {
        val eq = open(2)
        // Opened by codes 2 and 6, the screen has no main list below it, so back finishes the
        // activity.
        eq.onBackPressed()
        assertTrue(eq.isFinishing)
        val eqSettings = open(6)
        eqSettings.onBackPressed()
        assertTrue(eqSettings.isFinishing)
    }
}
