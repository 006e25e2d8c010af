/*
 * Drives a simulated headset's settings screens through SettingsScreenHost. Each test opens the
 * main list and moves to a sub-screen by its label. It waits for the state read from the headset
 * to show, then changes one control and waits for the bytes the app writes to a vendor
 * characteristic.
 */
package com.bramevel.adidasheadphones.ui.settings

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.bramevel.adidasheadphones.R
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.uicomponents.dragablelevelcontrol.DraggableDiscreteLevelControl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import com.bramevel.uicomponents.R as UiR

/** A group B headset with a toggle per interaction sound and awareness alone, in ten steps. */
class SettingsSoundsTest : SettingsScreenHost(BLEDevice.Type.OWENS) {
    @Test
    fun eachInteractionSoundHasItsToggleWrittenToTheHeadset() {
        val activity = open(0)
        activity.click("INTERACTION SOUNDS")
        val noiseControl = activity.findViewById<SwitchCompat>(R.id.noiseControlSoundToggle)
        // The headset's sounds (05 01): interface sounds, playback and noise control on, wear detection off.
        waitFor("per-sound toggles") { noiseControl.isShown && noiseControl.isChecked }
        // With the per-sound toggles present, the single interaction-sound switch must stay
        // hidden.
        assertFalse(activity.findViewById<View>(R.id.interactionSoundToggle).isShown)
        val wearDetection = activity.findViewById<SwitchCompat>(R.id.earDetectionSoundToggle)
        assertFalse(wearDetection.isChecked)
        // The click must reach the headset as the two-byte value 5, 9, which is read back as the
        // last write to that characteristic.
        wearDetection.performClick()
        waitFor("wear detection sound on") { written("000b") == listOf<Byte>(5, 9) }
    }

    @Test
    fun awarenessAloneGoesOutInTenthsOfTheLevel() {
        val activity = open(0)
        activity.click("NOISE CONTROL")
        val (anc, awareness) = activity.views<DraggableDiscreteLevelControl>()
        waitFor("awareness shown") { awareness.visibility == View.VISIBLE }
        assertEquals(View.GONE, anc.visibility)
        // Sliding the awareness control halfway is expected to write the single byte 50.
        slide(awareness.findViewById(UiR.id.levelControl), 0.5f)
        waitFor("awareness level") { written("0019") == listOf<Byte>(50) }
    }
}
