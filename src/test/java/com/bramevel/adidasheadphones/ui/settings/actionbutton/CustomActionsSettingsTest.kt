package com.bramevel.adidasheadphones.ui.settings.actionbutton

import com.bramevel.adidasheadphones.databinding.FragmentCaDetailsBinding
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import org.junit.Test
import host.ble.SimulatedBleHeadset
import org.junit.Assert.assertTrue
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABType
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.settings.spotifyTap.SpotifyTapSettingsFragment
import com.bramevel.adidasheadphones.ui.settings.touchControl.TouchControlFragment
import com.google.android.material.tabs.TabLayout

/** The earbuds' custom actions (route code 4): the touch-control presets and a button's long press, written to the headset. */
class CustomActionsSettingsTest : ActionButtonHost() {
    private fun earbuds(vararg left: Int, right: List<Int>) =
        (listOf(0xFF, 2, 4, 0) + left.toList() + 1 + right).map { it.toByte() }.toByteArray()

    private val TOUCH_LOCK = SimulatedBleHeadset.vendor("0014")

    private fun awaitWritten(expected: ByteArray) {
        waitFor("write ${expected.toList()}") { written()?.contentEquals(expected) == true }
    }

    @Test
    fun presetsAndALongPressAreWrittenToTheHeadset() {
        // The headset's factory state: standard touch controls (play/pause, skip forward, skip back); long press: left volume down, right up.
        connect(BLEDevice.Type.KALLA)
        val activity = open(4)
        waitFor("buttons and presets") { activity.texts().containsAll(listOf("LEFT", "RIGHT", "Standard", "Mini", "Off")) }
        val presets = activity.findViewById<TabLayout>(R.id.custom_actions_tab_layout)
        // The headset starts with touch controls on (touch lock off): the screen opens on Standard.
        waitFor("standard") { presets.selectedTabPosition == 0 }
        presets.getTabAt(1)!!.select()
        awaitWritten(earbuds(0, 12, 15, 11, right = listOf(0, 12, 15, 10)))
        // Off locks the touch controls, which the touch-control screen reads; Mini unlocks them.
        presets.getTabAt(2)!!.select()
        waitFor("touch controls off") { headset.value(TOUCH_LOCK)?.contentEquals(byteArrayOf(1)) == true }
        presets.getTabAt(1)!!.select()
        waitFor("touch controls on") { headset.value(TOUCH_LOCK)?.contentEquals(byteArrayOf(0)) == true }

        activity.click("LEFT")
        waitFor("details") { activity.screen is CustomActionDetailedFragment }
        activity.screen.binding<FragmentCaDetailsBinding>().includedFooter.volumeUpButton.performClick()
        awaitWritten(earbuds(0, 12, 15, 10, right = listOf(0, 12, 15, 10)))
    }

    @Test
    fun theEarbudsListTouchControlsAndSpotifyTapInTheMainSettings() {
        // Each earbud has a fifth action (9, Spotify Tap) beside its four presses.
        connect(BLEDevice.Type.KALLA, listOf(0xFF, 2, 5, 0, 12, 13, 14, 10, 9, 1, 12, 13, 14, 5, 9).map { it.toByte() }.toByteArray())
        val activity = open(0)
        waitFor("spotify tap row") { activity.texts().contains("SPOTIFY TAP") }
        activity.click("SPOTIFY TAP")
        assertTrue(activity.screen is SpotifyTapSettingsFragment)
        activity.onBackPressedDispatcher.onBackPressed(); idle()
        activity.click("TOUCH CONTROLS")
        assertTrue(activity.screen is TouchControlFragment)
    }

    @Test
    fun theHomeModalOpensOneButtonsDetailsByRouteCode() {
        connect(BLEDevice.Type.KALLA, earbuds(12, 13, 14, 10, right = listOf(12, 13, 14, 5)))
        // As CAModalFragment opens it: route code 3 with the button under "typeKey".
        val activity = open(3) { putExtra("typeKey", ABType.RIGHT) }
        waitFor("right button's noise control") { activity.screen is CustomActionDetailedFragment && activity.supportActionBar?.title == "RIGHT" }
        val details = activity.screen.binding<FragmentCaDetailsBinding>()
        assertTrue(details.includedLayout.ancControl.checkbox.isChecked)
        // Off, noise cancelling and awareness cycle; leaving out noise cancelling writes off and awareness.
        details.includedLayout.ancControl.root.performClick()
        awaitWritten(earbuds(12, 13, 14, 10, right = listOf(12, 13, 14, 4)))
    }
}
