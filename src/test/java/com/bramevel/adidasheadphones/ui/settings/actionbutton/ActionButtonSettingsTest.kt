/*
 * Exercises the action-button screens against the simulated headset from ActionButtonHost,
 * starting from the five-byte configuration in config. Each test connects a headset type, opens
 * SettingsActivity on a route code and moves through screens by visible text or radio clicks. It
 * then waits until the last configuration write equals an expected array, which is the seeded
 * config with the touched byte changed. openGesture and openPlaylists hold the navigation several
 * tests share, and onlineWithSpotify prepares the network, the music app and a stored token before
 * the screens ask for them.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.AbGesturesSettingsBinding
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.ui.settings.actionbutton.runtastic.RuntasticNotFoundFragment
import com.bramevel.adidasheadphones.ui.settings.SettingsActivity
import com.bramevel.adidasheadphones.ui.settings.actionbutton.spotify.SpotifyListFragment
import com.bramevel.adidasheadphones.ui.settings.actionbutton.spotify.SpotifyNetworkErrorFragment
import com.bramevel.adidasheadphones.utils.AuthToken
import com.bramevel.adidasheadphones.utils.currentTimeSeconds
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSettings

/** The single action button (route code 1): its types and what each gesture does, written to the headset. */
class ActionButtonSettingsTest : ActionButtonHost() {
    /** Button 0: single press nothing, double press voice assistant, triple press nothing, long press EQ preset. */
    private val config = byteArrayOf(0, 0, 1, 0, 3)

    /**
     * Opens the action-button screen, waits for the named gesture row, and returns the gesture
     * screen's private view binding, read by reflection.
     */
    private fun openGesture(row: String): AbGesturesSettingsBinding {
        val activity = open(1)
        waitFor("gesture rows") { activity.texts().contains(row) }
        activity.click(row)
        waitFor("gesture screen") { activity.screen is ABGestureSettingsFragment }
        return activity.screen.binding()
    }

    /**
     * Returns the texts of all checked radios among the four choices, so a second checked choice
     * would show up in the assertion.
     */
    private fun AbGesturesSettingsBinding.checked() =
        listOf(firstRadio, secondRadio, thirdRadio, fourthRadio).filter { it.isChecked }.map { it.text.toString() }

    /** Online, the music app installed and logged in. */
    private fun onlineWithSpotify(token: String = "token-1") {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Marks the active network as having internet capability.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        installApp("com.spotify.music")
        // The token is stored with an expiry 3600 seconds after the current time.
        CommonPreferences(app).saveSpotifyToken(AuthToken(token, currentTimeSeconds() + 3600))
    }

    private fun awaitWritten(expected: ByteArray) {
        // Polls until the last configuration write matches byte for byte; a null result (no write
        // yet) compares as not equal.
        waitFor("write ${expected.toList()}") { written()?.contentEquals(expected) == true }
    }

    @Test
    fun theSettingsListLeadsAnActionButtonHeadsetToItsGestureRows() {
        // A group A headset with one action button and no assistant: its row is the button's, not the earbuds' custom actions.
        connect(BLEDevice.Type.ARNOLD, config)
        val activity = open(0)
        waitFor("action button row") { "ACTION BUTTON" in activity.texts() }
        assertFalse("CUSTOM ACTIONS" in activity.texts())
        activity.click("ACTION BUTTON")
        waitFor("gesture rows") { activity.selectedItem == R.id.ABSettingsFragment && activity.texts().contains("TRIPLE PRESS") }
    }

    @Test
    fun typesOfferTheAssistantAndCustomActionsAndWriteThem() {
        connect(BLEDevice.Type.FREEMAN, config)
        val activity = open(1)
        waitFor("type rows") { activity.texts().containsAll(listOf("GOOGLE ASSISTANT", "CUSTOMIZED", "Default voice assistant")) }
        activity.click("GOOGLE ASSISTANT")
        // Picking the assistant writes 2 into all four gesture bytes after the leading button byte
        // 0.
        awaitWritten(byteArrayOf(0, 2, 2, 2, 2))
        // The first choice of the assistant opens its information page.
        assertTrue(activity.screen is ABGoogleAssistantFragment)
        activity.onBackPressed()
        waitFor("types again") { activity.texts().contains("CUSTOMIZED") }
        // Leaving the assistant clears the four slots.
        activity.click("CUSTOMIZED")
        awaitWritten(byteArrayOf(0, 0, 0, 0, 0))
    }

    @Test
    fun aGestureIsSetToTheVoiceAssistantAndToRunning() {
        connect(BLEDevice.Type.FREEMAN, config)
        installApp("com.runtastic.android")
        // The overlay permission is granted up front, so the running choice is not held back by
        // the permission dialog that runningNeedsTheAppAndTheOverlayPermission covers.
        ShadowSettings.setCanDrawOverlays(true)
        val binding = openGesture("TRIPLE PRESS")
        // The headset's triple press does nothing: that one choice shows checked.
        assertEquals(listOf("Do nothing"), binding.checked())
        binding.firstRadio.performClick()
        // The fourth byte (triple press) goes from 0 to 1, the value the double press already
        // holds for the voice assistant in config.
        awaitWritten(byteArrayOf(0, 0, 1, 1, 3))
        binding.thirdRadio.performClick()
        idle()
        assertEquals(listOf("Running app"), binding.checked())
        binding.settingsInclude.runningStartStopRadio.performClick()
        // Choosing the running start/stop action writes 0x85 into the triple-press byte.
        awaitWritten(byteArrayOf(0, 0, 1, 0x85.toByte(), 3))
    }

    /** The triple press's playlist list, fetched with appToken from the music service (which takes token-1). */
    private fun openPlaylists(appToken: String, check: (SettingsActivity) -> Unit) {
        connect(BLEDevice.Type.FREEMAN, config)
        onlineWithSpotify(appToken)
        val binding = openGesture("TRIPLE PRESS")
        binding.fourthRadio.performClick()
        binding.gestureSettingsInclude.playPlaylistButton.performClick()
        // current is non-null here because openGesture opened the activity.
        check(current!!)
    }

    @Test
    fun aGestureIsSetToAPlaylistPickedFromThePagedList() = openPlaylists("token-1") { activity ->
        waitFor("playlists") { activity.screen is SpotifyListFragment && activity.texts().contains("Playlist 1") }
        activity.click("Playlist 1")
        // The playlist choice writes 0x80 into the triple-press byte, and the playlist's URI is
        // kept in preferences per device and gesture.
        awaitWritten(byteArrayOf(0, 0, 1, 0x80.toByte(), 3))
        waitFor("back on the gesture") { activity.screen is ABGestureSettingsFragment }
        assertEquals("spotify:playlist:pl1", CommonPreferences(app).getSpotifyData(BleHost.DEVICE_ID, ABUtils.GestureType.TRIPLE_PRESS)?.uri)
    }

    /**
     * token-2 is not the token the music service takes, so the list fetch ends on the network
     * error page, which must also be resumed.
     */
    @Test
    fun aRefusedTokenShowsTheNetworkErrorPage() = openPlaylists("token-2") { activity ->
        waitFor("network error page") { activity.screen.let { it is SpotifyNetworkErrorFragment && it.isResumed } }
    }

    @Test
    fun runningNeedsTheAppAndTheOverlayPermission() {
        connect(BLEDevice.Type.FREEMAN, config)
        val binding = openGesture("DOUBLE PRESS")
        val activity = current!!
        // Without the running app its action is refused with a message, and the running row opens its store page.
        binding.settingsInclude.runningStartStopRadio.performClick()
        waitFor("not installed message") { activity.texts().any { it.contains("Install adidas Running to use this action.") } }
        binding.thirdRadio.performClick()
        waitFor("store page") { activity.screen is RuntasticNotFoundFragment }
        activity.onBackPressed()
        idle()

        // Installed but not allowed over other apps: the dialog asks for the permission, the action waits for it.
        installApp("com.runtastic.android")
        // The binding is read again from the gesture screen that is current after back, rather
        // than reusing the one openGesture returned.
        val gesture = activity.screen.binding<AbGesturesSettingsBinding>()
        gesture.settingsInclude.runningPauseResumeRadio.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(R.id.runtasticSettingsButton).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // The settings screen is started for result with request code 11, and until that result
        // arrives the headset still holds config unchanged.
        assertEquals(11, request.requestCode)
        assertArrayEquals(config, headset.value(CONFIG))
        ShadowSettings.setCanDrawOverlays(true)
        // Granting the permission and then delivering RESULT_OK completes the held action: the
        // double-press byte becomes 0x87.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        awaitWritten(byteArrayOf(0, 0, 0x87.toByte(), 0, 3))
    }
}
