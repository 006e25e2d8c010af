package com.bramevel.adidasheadphones.ui.settings

import android.view.View
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.uicomponents.dragablelevelcontrol.DraggableDiscreteLevelControl
import org.junit.Test
import com.bramevel.uicomponents.R as UiR

/** A headset with noise cancelling and awareness in three steps. */
class SettingsNoiseControlTest : SettingsScreenHost(BLEDevice.Type.KALLA) {
    @Test
    fun noiseControlLevelsAreWrittenToTheHeadset() {
        val activity = open(0)
        activity.click("NOISE CONTROL")
        val (anc, awareness) = activity.views<DraggableDiscreteLevelControl>()
        waitFor("levels shown") { anc.visibility == View.VISIBLE && awareness.visibility == View.VISIBLE }
        slide(anc.findViewById(UiR.id.levelControl), 1f)
        slide(awareness.findViewById(UiR.id.levelControl), 0.34f)
        // Steps go out as the headset's levels: the top step 100, the first one 33.
        waitFor("noise cancelling level") { written("001a") == listOf<Byte>(100) }
        waitFor("awareness level") { written("0019") == listOf<Byte>(33) }
    }
}
