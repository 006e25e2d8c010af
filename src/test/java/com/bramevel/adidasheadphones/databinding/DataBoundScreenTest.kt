package com.bramevel.adidasheadphones.databinding

import androidx.navigation.Navigation
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.settings.actionbutton.ActionButtonHost
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import host.ble.SimulatedBleHeadset
import org.junit.Assert.assertFalse
import org.junit.Test

/** A data-bound settings screen on the simulated headset: the switch follows its view model's LiveData and writes back. */
class DataBoundScreenTest : ActionButtonHost() {
    @Test
    fun autoPlayPauseSwitchFollowsTheHeadsetAndWritesBack() {
        val wearSensorAction = SimulatedBleHeadset.vendor("0028")
        connect(BLEDevice.Type.FREEMAN, byteArrayOf(0, 0, 1, 0, 3))
        // Either earbud taken out pauses (bit 0 of each sensor), not both together.
        headset.change(wearSensorAction, byteArrayOf(0x05, 0x07, 0x02))
        val activity = open(1)
        Navigation.findNavController(activity, R.id.settings_host_fragment).navigate(R.id.AutoPlayPauseSettingsFragment)
        idle()
        val binding = activity.screen.binding<AutoPlayPauseSettingsBinding>()
        waitFor("switch on from the headset") { binding.autoPlaySwitch.isChecked }

        binding.autoPlaySwitch.performClick()
        waitFor("written back") { synchronized(headset.writes) { headset.writes.lastOrNull { it.first == wearSensorAction } }?.second?.contentEquals(byteArrayOf(0x04, 0x06, 0x02)) == true }
        assertFalse(binding.autoPlaySwitch.isChecked)
    }
}
