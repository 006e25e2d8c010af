/*
 * Launches HomeActivity with a simulated headset of type ASLLANI_RAW stored as the current device.
 * The activity connects the headset by itself. The tests cover the forced update's no-internet
 * path, the install of the store's ASLLANI firmware over a GAIA peer, and the unsupported pairing
 * screen shown while the phone still has the headset bonded. start brings up the headset, binds
 * BLEService through HomeHost, grants permissions and stores accepted terms and the device, so
 * launchAndConnect only launches and waits. stop tears all of this down again, including the GAIA
 * peers and the client service.
 */
package com.bramevel.adidasheadphones.ui.home

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.net.ConnectivityManager
import androidx.fragment.app.FragmentActivity
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.home.forceota.ForceOTADialogFragment
import com.bramevel.adidasheadphones.ui.home.forceota.ForceOTADialogTags
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.service.BLEService
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import gaia.service.GaiaClientService
import host.ble.ShadowHeadsetDevice
import host.ble.ShadowHeadsetGatt
import host.ble.SimulatedBleHeadset
import com.bramevel.adidasheadphones.TestConnectionServiceApplication
import host.gaia.GaiaPeer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy
import kotlin.random.Random

/** A headset of the raw type (98) connecting to HomeActivity: the forced update and the unsupported pairing. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetGatt::class, ShadowHeadsetDevice::class])
class ForceUpdateTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var headset: SimulatedBleHeadset
    private lateinit var service: BLEService
    private val store = TestConnectionServiceApplication.firmwareStore
    /**
     * Carries BleHost's id and address so the stored device is the simulated headset.
     */
    private val raw = BLEDevice(BLEDevice.Type.ASLLANI_RAW, "Z.N.E. 01", BLEDevice.Color.P2, BleHost.DEVICE_ID, BleHost.ADDRESS)

    @Before
    fun start() {
        headset = BleHost.start(typeValue = BLEDevice.Type.ASLLANI_RAW.value).apply { startAdvertising() }
        service = HomeHost.bindService()
        HomeHost.grantPermissions()
        // With the terms accepted and a device stored before launch, the app skips onboarding and
        // goes straight to connecting.
        CommonPreferences(app).apply { setTermsAndConditionsAccepted(true); saveCurrentDevice(raw) }
    }

    @After
    fun stop() {
        // Stops the service before detaching the headset. GAIA peers and the client service are
        // released too, so the next test starts without them.
        service.stopConnectivity()
        headset.detach()
        GaiaPeer.detachAll()
        GaiaClientService.release(app)
    }

    /** The app starts on the connecting screen and connects the stored headset itself. */
    private fun launchAndConnect(): Activity = HomeHost.launch().also { activity ->
        BleHost.waitFor(what = "the connected raw headset's screen") {
            // Only waits until the connecting screen is left; each test checks which screen came
            // next.
            HomeHost.destination(activity) != R.id.homeConnectingFragment
        }
    }

    @Test
    fun forcedUpdateWithoutInternetShowsMissingInternetUntilItIsBack() {
        val activity = launchAndConnect()
        assertEquals(R.id.forceOTAFragment, HomeHost.destination(activity))
        BleHost.waitFor(what = "the update screen") { HomeHost.texts(activity).contains("UPDATE REQUIRED") }
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The current network is kept so the next step can be undone.
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // With no active network info, the app sees no internet when the update is tapped.
        connectivity.setActiveNetworkInfo(null)
        HomeHost.tap(activity, "UPDATE NOW")
        BleHost.waitFor(what = "no internet") { HomeHost.texts(activity).contains("NO INTERNET CONNECTION") }
        // Restoring the network lets TRY AGAIN move on to installing.
        connectivity.setActiveNetworkInfo(network)
        HomeHost.tap(activity, "TRY AGAIN")
        BleHost.waitFor(what = "installing") { HomeHost.texts(activity).contains("INSTALLING UPDATE") }
    }

    /** The raw headset takes the store's ASLLANI firmware over GAIA and is kept as an ASLLANI headset. */
    @Test
    fun forcedUpdateInstallsTheStoresFirmware() {
        // Publishes version 1.5.0 for the ASLLANI type. The image is the version text, a 0 byte
        // and 5000 bytes from seed 1, so every run sends the same image.
        store.publish(BLEDevice.Type.ASLLANI.name, "1.5.0", "bin", "1.5.0".toByteArray() + 0 + Random(1).nextBytes(5000))
        // The peer reports 1.4.2, older than the published 1.5.0, so the update has something to
        // install.
        val peer = GaiaPeer.attach(BleHost.DEVICE_ID, "1.4.2")
        val activity = launchAndConnect()
        HomeHost.tap(activity, "UPDATE NOW")
        // Settling inside each poll keeps the main looper running while the transfer goes on, for
        // up to 60 s.
        BleHost.waitFor(timeoutMs = 60000, what = "the update's end") {
            HomeHost.settle(activity, 500)
            HomeHost.texts(activity).contains("UP TO DATE")
        }
        assertEquals("1.5.0", peer.firmwareVersion)
        // After the update, the stored device has moved from the raw type to ASLLANI.
        assertEquals(BLEDevice.Type.ASLLANI, CommonPreferences(app).getCurrentDevice()!!.deviceType)
    }

    /** Still paired in the system: unsupported pairing, until the user unpairs it in the Bluetooth settings and comes back. */
    @Test
    fun rawHeadsetStillPairedInTheSystemShowsUnsupportedPairingUntilUnpaired() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val paired = adapter.getRemoteDevice(BleHost.ADDRESS)
        // The profile proxy below reads the bond state on every call, so setting BOND_NONE later
        // removes the headset from getConnectedDevices; its other methods return null.
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED)
        // the phone's headset profile lists the raw headset while it is paired
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(BluetoothProfile::class.java)) { _, method, _ ->
            if (method.name == "getConnectedDevices") listOf(paired).filter { it.bondState == BluetoothDevice.BOND_BONDED } else null
        } as BluetoothProfile)
        val activity = launchAndConnect() as FragmentActivity
        assertEquals(R.id.unsupportedPairingFragment, HomeHost.destination(activity))
        // Stopping and restarting the activity stands for leaving for the Bluetooth settings and
        // coming back; the bond is dropped in between.
        HomeHost.controller.pause().stop()
        shadowOf(paired).setBondState(BluetoothDevice.BOND_NONE)
        HomeHost.controller.restart().resume()
        // The dialog is looked up in the nav host's child fragment manager, where its screens add
        // their fragments.
        val screens = activity.supportFragmentManager.findFragmentById(R.id.home_host_fragment)!!.childFragmentManager
        BleHost.waitFor(what = "the update dialog") { screens.findFragmentByTag(ForceOTADialogTags.DIALOG_TAG) is ForceOTADialogFragment }
    }
}
