package com.bramevel.adidasheadphones.ui.settings.actionbutton

import android.app.Activity
import com.bramevel.adidasheadphones.databinding.AbGesturesSettingsBinding
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

/** The single action button (route code 1): its types and what each gesture does, written to the headset. */
class ActionButtonSettingsTest : ActionButtonHost() {
    /** Button 0: single press nothing, double press voice assistant, triple press nothing, long press EQ preset. */
    private val config = byteArrayOf(0, 0, 1, 0, 3)

    private fun openGesture(row: String): AbGesturesSettingsBinding {
        val activity = open(1)
        waitFor("gesture rows") { activity.texts().contains(row) }
        activity.click(row)
        waitFor("gesture screen") { activity.screen is ABGestureSettingsFragment }
        return activity.screen.binding()
    }

    private fun awaitWritten(expected: ByteArray) {
        waitFor("write ${expected.toList()}") { written()?.contentEquals(expected) == true }
    }

    @Test
    fun typesOfferTheAssistantAndCustomActionsAndWriteThem() {
        connect(BLEDevice.Type.FREEMAN, config)
        val activity = open(1)
        waitFor("type rows") { activity.texts().containsAll(listOf("GOOGLE ASSISTANT", "CUSTOMIZED", "Default voice assistant")) }
        activity.click("GOOGLE ASSISTANT")
        awaitWritten(byteArrayOf(0, 2, 2, 2, 2))
        // The first choice of the assistant opens its information page.
        assertTrue(activity.screen is ABGoogleAssistantFragment)
    }

    @Test
    fun aGestureIsSetToTheVoiceAssistantAndToRunning() {
        connect(BLEDevice.Type.FREEMAN, config)
        installApp("com.runtastic.android")
        ShadowSettings.setCanDrawOverlays(true)
        val binding = openGesture("TRIPLE PRESS")
        binding.firstRadio.performClick()
        awaitWritten(byteArrayOf(0, 0, 1, 1, 3))
        binding.thirdRadio.performClick()
        idle()
        binding.settingsInclude.runningStartStopRadio.performClick()
        awaitWritten(byteArrayOf(0, 0, 1, 0x85.toByte(), 3))
    }

    @Test
    fun runningNeedsTheAppAndTheOverlayPermission() {
        connect(BLEDevice.Type.FREEMAN, config)
        var binding = openGesture("DOUBLE PRESS")
        binding.thirdRadio.performClick()
        idle()
        waitFor("store page") { activityScreen() is com.bramevel.adidasheadphones.ui.settings.actionbutton.runtastic.RuntasticNotFoundFragment }
    }

    private fun activityScreen() = current!!.screen
}
