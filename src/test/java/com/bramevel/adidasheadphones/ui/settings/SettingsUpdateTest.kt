package com.bramevel.adidasheadphones.ui.settings

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.provider.Settings
import android.view.View
import com.bramevel.adidasheadphones.ui.settings.ota.OtaDialogTags
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import gaia.service.GaiaClientService
import com.bramevel.adidasheadphones.TestConnectionServiceApplication
import host.gaia.GaiaPeer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import kotlin.random.Random

/** Firmware updates of a GAIA headset running 1.4.2, with 1.5.0 in the firmware store. */
class SettingsUpdateTest : SettingsScreenHost(BLEDevice.Type.OWENS) {
    private val store = TestConnectionServiceApplication.firmwareStore.also {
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
        shadowOf(headsetProfile).addConnectedDevice(adapter.getRemoteDevice(BleHost.DEVICE_ID))
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headsetProfile)
    }

    private fun SettingsActivity.install() {
        val install = findViewById<View>(R.id.softwareAvailableInstall)
        waitFor("update offered") { install.isShown && install.isEnabled }
        install.performClick()
        idle()
    }

    @Test
    fun anUpdateIsCheckedAndInstalledToCompletion() {
        classicConnected()
        val activity = open(5)
        activity.install()
        assertEquals(R.id.updateInstallingFragment, activity.selectedItem)
        waitFor("update complete", 60000) { activity.selectedItem == R.id.updateCompleteFragment }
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
        store.publish("OWENS", "1.5.0", "bin", "1.5.0".toByteArray() + 0 + Random(1).nextBytes(400_000))
        classicConnected()
        val activity = open(5)
        activity.install()
        val cancel = activity.findViewById<View>(R.id.cancelOta)
        waitFor("upload", 30000) { cancel.isShown }
        cancel.performClick()
        waitFor("back to the check", 30000) { activity.selectedItem == R.id.updateCheckFragment }
        assertEquals("1.4.2", peer.firmwareVersion)
    }

    @Test
    fun aFailedUpdateShowsTheFailureDialog() {
        store.publish("OWENS", "1.5.0", "bin", Random(2).nextBytes(3000).map { (it.toInt() or 1).toByte() }.toByteArray())
        classicConnected()
        val activity = open(5)
        activity.install()
        val dialogs = activity.supportFragmentManager.findFragmentById(R.id.settings_host_fragment)!!.childFragmentManager
        waitFor("failure dialog", 60000) { dialogs.findFragmentByTag(OtaDialogTags.errorDialogTag) != null }
    }
}
