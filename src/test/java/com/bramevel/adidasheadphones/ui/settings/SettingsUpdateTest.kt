/*
 * Runs the firmware-update screens (route code 5) against a simulated GAIA peer that reports
 * 1.4.2, while the test firmware store holds a 1.5.0 image. The store and peer are set up as
 * fields, so each test starts with the image published and the device saved as current. Tests that
 * need the audio link call classicConnected before opening the activity, and stop detaches every
 * peer and releases the GAIA client afterwards. The tests follow the navigation item the activity
 * selects and the texts on screen, with long timeouts while an upload runs.
 */
package com.bramevel.adidasheadphones.ui.settings

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.provider.Settings
import android.view.View
import androidx.fragment.app.DialogFragment
import com.bramevel.adidasheadphones.ui.settings.ota.OtaDialogTags
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import gaia.service.GaiaClientService
import com.bramevel.adidasheadphones.TestConnectionServiceApplication
import host.ble.SimulatedBleHeadset
import host.gaia.GaiaPeer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import kotlin.random.Random

/** Firmware updates of a GAIA headset running 1.4.2, with 1.5.0 in the firmware store. */
class SettingsUpdateTest : SettingsScreenHost(BLEDevice.Type.OWENS) {
    private val store = TestConnectionServiceApplication.firmwareStore.also {
        // The image is the version text, a zero byte and 5000 bytes from a seeded generator, so
        // every run uploads the same content.
        it.publish("OWENS", "1.5.0", "bin", "1.5.0".toByteArray() + 0 + Random(1).nextBytes(5000))
        CommonPreferences(app).saveCurrentDevice(device)
    }
    private val peer = GaiaPeer.attach(BleHost.DEVICE_ID, "1.4.2")

    @After
    fun stop() {
        GaiaPeer.detachAll()
        GaiaClientService.release(app)
    }

    /** The headset's audio (classic) link, which the update needs. */
    private fun classicConnected() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val headsetProfile = Shadow.newInstanceOf(BluetoothHeadset::class.java)
        // Robolectric's headset profile proxy reports the device with the test's id as connected.
        // Without this step, installing leads to the not-connected screen, as
        // withoutTheBluetoothLinkTheUpdateAsksForIt shows.
        shadowOf(headsetProfile).addConnectedDevice(adapter.getRemoteDevice(BleHost.DEVICE_ID))
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headsetProfile)
    }

    private fun SettingsActivity.install() {
        // Install is clicked only after the offer text appears, so the click follows a finished
        // version check.
        waitFor("update offered") { "An update is available" in texts() }
        click("Install")
    }

    @Test
    fun anUpdateIsCheckedAndInstalledToCompletion() {
        classicConnected()
        val activity = open(5)
        activity.install()
        assertEquals(R.id.updateInstallingFragment, activity.selectedItem)
        waitFor("update complete", 60000) { activity.selectedItem == R.id.updateCompleteFragment }
        assertTrue("UP TO DATE" in activity.texts())
        // Back leaves the finished update for the check, not for the installing screen (where back is ignored).
        activity.onBackPressed()
        idle()
        assertEquals(R.id.updateCheckFragment, activity.selectedItem)
        // The check reads the version the headset now runs: up to date, no update offered.
        waitFor("new version") { "1.5.0" in activity.texts() }
        assertTrue("UP TO DATE" in activity.texts())
        assertFalse("An update is available" in activity.texts())
    }

    @Test
    fun aLowBatteryKeepsTheInstallOff() {
        // Both earbuds at 10% are below the 20% the screen's message asks for, so the offer shows
        // but Install stays disabled.
        headset.changeBattery(SimulatedBleHeadset.LEFT, 10)
        headset.changeBattery(SimulatedBleHeadset.RIGHT, 10)
        classicConnected()
        val activity = open(5)
        waitFor("update offered") { "An update is available" in activity.texts() }
        assertTrue("Charge your headphones to at least 20% before updating." in activity.texts())
        assertFalse(activity.findViewById<View>(R.id.softwareAvailableInstall).isEnabled)
    }

    @Test
    fun withoutTheBluetoothLinkTheUpdateAsksForIt() {
        val activity = open(5)
        activity.install()
        assertEquals(R.id.updateBtcNotConnectedFragment, activity.selectedItem)
        activity.click("Bluetooth settings")
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun aRunningUpdateCanBeCancelled() {
        // Republishing a much larger image (400,000 random bytes) for the same version makes the
        // upload last long enough for the cancel button to be caught and pressed.
        store.publish("OWENS", "1.5.0", "bin", "1.5.0".toByteArray() + 0 + Random(1).nextBytes(400_000))
        classicConnected()
        val activity = open(5)
        activity.install()
        waitFor("upload", 30000) { "CANCEL UPDATE" in activity.texts() }
        activity.click("CANCEL UPDATE")
        waitFor("back to the check", 30000) { activity.selectedItem == R.id.updateCheckFragment }
        // A cancelled upload must leave the peer on its old version.
        assertEquals("1.4.2", peer.firmwareVersion)
    }

    @Test
    fun aFailedUpdateShowsTheFailureDialog() {
        // Every byte has its low bit set, so this image holds no zero byte, unlike the images
        // above, which put one after the version text.
        store.publish("OWENS", "1.5.0", "bin", Random(2).nextBytes(3000).map { (it.toInt() or 1).toByte() }.toByteArray())
        classicConnected()
        val activity = open(5)
        activity.install()
        // The failure dialog lives in the child fragment manager of the settings navigation host,
        // not in the activity's own manager.
        val dialogs = activity.supportFragmentManager.findFragmentById(R.id.settings_host_fragment)!!.childFragmentManager
        waitFor("failure dialog", 60000) { dialogs.findFragmentByTag(OtaDialogTags.errorDialogTag) != null }
        val failure = (dialogs.findFragmentByTag(OtaDialogTags.errorDialogTag) as DialogFragment).dialog!!
        assertTrue("UPDATE FAILED" in texts(failure.window!!.decorView))
        failure.findViewById<View>(R.id.actionButton).performClick()
        idle()
        assertEquals(R.id.updateCheckFragment, activity.selectedItem)
        activity.onBackPressed()
        idle()
        assertEquals(R.id.settingsFragment, activity.selectedItem)
    }
}
