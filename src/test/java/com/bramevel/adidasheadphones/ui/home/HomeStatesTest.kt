/*
 * Launches HomeActivity with a headset already saved in preferences and checks which screen or
 * activity each device and Bluetooth state leads to. start() creates the simulated headset without
 * advertising, so tests that need a connection call startAdvertising themselves. storeHeadset
 * writes the accepted-terms flag and the saved device. adapterTurns changes the shadowed adapter
 * and broadcasts the change. withAnotherStoredHeadset adds a second headset that advertises and is
 * listed among recent devices, and removes it afterwards. Results are polled for, because the
 * headset and the service work asynchronously.
 */
package com.bramevel.adidasheadphones.ui.home

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.bramevel.adidasheadphones.ConnectionServiceApplication
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.room.entity.RecentDevice
import com.bramevel.adidasheadphones.service.BLEService
import com.bramevel.adidasheadphones.ui.common.bluetoothoff.BluetoothOffActivity
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import host.ble.ShadowHeadsetDevice
import host.ble.ShadowHeadsetGatt
import host.ble.SimulatedBleHeadset
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** HomeActivity with a stored headset: the background location prompt, the raw type's connecting screen, forgetting the headset, a Fast Pair intent for another stored one, Bluetooth turned off or off at launch. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetGatt::class, ShadowHeadsetDevice::class])
class HomeStatesTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var headset: SimulatedBleHeadset
    private lateinit var service: BLEService

    @Before
    fun start() {
        // Unlike in the home screen tests, no advertising starts here.
        headset = BleHost.start()
        service = HomeHost.bindService()
        HomeHost.grantPermissions()
    }

    @After
    fun stop() {
        service.stopConnectivity()
        headset.detach()
    }

    /**
     * Returns the preferences, so tests can check the stored values later.
     */
    private fun storeHeadset(type: BLEDevice.Type) = CommonPreferences(app).apply {
        setTermsAndConditionsAccepted(true)
        saveCurrentDevice(BLEDevice(type, "Z.N.E. 01", BLEDevice.Color.P2, BleHost.DEVICE_ID, BleHost.ADDRESS))
    }

    private fun adapterTurns(state: Int) {
        // Both steps are needed. The shadow sets what the adapter reports when asked, and the
        // broadcast tells receivers about the change. Enabled is true only for STATE_ON, so any
        // other state passed in counts as off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(state == BluetoothAdapter.STATE_ON)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
    }

    @Test
    fun rawHeadsetStartsOnTheConnectingScreen() {
        storeHeadset(BLEDevice.Type.ASLLANI_RAW)
        assertEquals(R.id.homeConnectingFragment, HomeHost.destination(HomeHost.launch()))
    }

    /** The phone turned while the devices sheet is open over the connecting screen: the screen is made anew. */
    @Test
    fun connectingScreenWithItsDevicesSheetOpenSurvivesATurn() {
        storeHeadset(BLEDevice.Type.ASLLANI_RAW)
        val activity = HomeHost.launch()
        // Clicking the home menu item opens the devices sheet over the connecting screen.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        HomeHost.settle(activity)
        // The old activity is destroyed by recreate, so the assertion reads the new one from the
        // controller.
        HomeHost.controller.recreate()
        assertEquals(R.id.homeConnectingFragment, HomeHost.destination(HomeHost.controller.get()))
    }

    /** Location not allowed all the time: home asks; back from the app's settings without it, home, and no more asking. */
    @Test
    fun homeAsksForBackgroundLocationUntilRefusedInSettings() {
        // With background location denied, home shows its request screen.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val preferences = storeHeadset(BLEDevice.Type.DUPLANTIS)
        headset.startAdvertising()
        val activity = HomeHost.launch()
        BleHost.waitFor(what = "the background location screen") {
            // Settles the activity on each poll, so navigation posted to the main thread gets to
            // run.
            HomeHost.settle(activity, 500)
            HomeHost.destination(activity) == R.id.requestBackgroundPermissionFragment
        }
        HomeHost.tap(activity, "Allow")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Pausing and stopping, then restarting and resuming, acts out a visit to the settings
        // screen and a return without the permission.
        HomeHost.controller.pause().stop()
        HomeHost.controller.restart().resume()
        HomeHost.settle(activity)
        assertEquals(R.id.homeFragment, HomeHost.destination(activity))
        // The refusal is stored, so later launches stop asking.
        assertTrue(preferences.isBackgroundPermissionNeverAsk())
    }

    @Test
    fun forgetDeviceDialogForgetsTheHeadset() {
        val preferences = storeHeadset(BLEDevice.Type.ASLLANI_RAW)
        val activity = HomeHost.launch() as FragmentActivity
        HomeHost.tap(activity, "Forget device")
        // The forget dialog belongs to the first screen in the nav host, so it is found through
        // that screen's child fragment manager.
        val screen = activity.supportFragmentManager.findFragmentById(R.id.home_host_fragment)!!.childFragmentManager.fragments[0]
        val dialog = screen.childFragmentManager.findFragmentByTag("forgetDialog") as DialogFragment
        // the dialog, over home, shows the same text: the tap lands in the topmost window
        HomeHost.tap(activity, "Forget device")
        // the dialog closes once the headset is forgotten
        BleHost.waitFor(what = "forgotten") { !dialog.isAdded }
        assertNull(preferences.getCurrentDevice())
    }

    @Test
    fun forgettingTheHeadsetGoesOnWithAnotherStoredOne() {
        withAnotherStoredHeadset { other ->
            storeHeadset(BLEDevice.Type.ASLLANI_RAW)
            val activity = HomeHost.launch()
            HomeHost.tap(activity, "Forget device")
            HomeHost.tap(activity, "Forget device")
            // the service gives up the headset it was looking for (seconds) before it connects the other
            val end = System.currentTimeMillis() + 60000
            while ((HomeHost.destination(activity) != R.id.homeFragment || !other.connected) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                Thread.sleep(10)
            }
            assertEquals(R.id.homeFragment, HomeHost.destination(activity))
            assertTrue(other.connected)
        }
    }

    @Test
    fun fastPairIntentForAnotherStoredHeadsetConnectsIt() {
        withAnotherStoredHeadset { other ->
            storeHeadset(BLEDevice.Type.DUPLANTIS)
            headset.startAdvertising()
            HomeHost.launch()
            BleHost.waitFor(what = "connected") { headset.connected }
            // the phone's Fast Pair notification for the stored INFINITE opens the app again
            HomeHost.controller.newIntent(Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("1A:2B:3C:4D:5E:6F")))
            BleHost.waitFor(what = "switched") { other.connected && !headset.connected }
        }
    }

    /** A stored INFINITE ("Solar") advertising beside the test's headset. */
    private fun withAnotherStoredHeadset(body: (SimulatedBleHeadset) -> Unit) {
        // attach makes the second headset reachable through the shadows. The finally block
        // detaches it even if body throws, so it does not carry over into the next test.
        val other = SimulatedBleHeadset("00:11:22:33:44:66", BLEDevice.Type.INFINITE.value, 1, byteArrayOf(0x1A, 0x2B, 0x3C, 0x4D, 0x5E, 0x6F), "[LE]Z.N.E. 01", batteries = 1).attach()
        try {
            other.startAdvertising()
            (app as ConnectionServiceApplication).repository.insertRecentDevice(RecentDevice("1A:2B:3C:4D:5E:6F", "Solar", BLEDevice.Type.INFINITE, BLEDevice.Color.DARK, 1))
            body(other)
        } finally {
            other.detach()
        }
    }

    @Test
    fun bluetoothOffOpensItsScreenUntilBluetoothIsBack() {
        storeHeadset(BLEDevice.Type.DUPLANTIS)
        val activity = HomeHost.launch()
        // Bluetooth turns off after launch, so the app learns of it through the broadcast.
        adapterTurns(BluetoothAdapter.STATE_OFF)
        HomeHost.settle(activity)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BluetoothOffActivity::class.java.name, started.component!!.className)
        // Robolectric only records the started intent, so the test builds a real
        // BluetoothOffActivity from it.
        val bluetoothOff = Robolectric.buildActivity(BluetoothOffActivity::class.java, started).setup().get()
        adapterTurns(BluetoothAdapter.STATE_ON)
        HomeHost.settle(bluetoothOff)
        // isFinishing being true shows that the screen closed itself on STATE_ON.
        assertTrue(bluetoothOff.isFinishing)
    }

    @Test
    fun bluetoothOffAtLaunchOpensItsScreenUntilBluetoothIsBack() {
        storeHeadset(BLEDevice.Type.DUPLANTIS)
        // Bluetooth is off before launch and no broadcast is sent, so the app must read the
        // adapter state itself.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val activity = HomeHost.launch()
        val started = shadowOf(activity).nextStartedActivity
        // The ?. calls turn a missing start into an assertion failure instead of an exception.
        assertEquals(BluetoothOffActivity::class.java.name, started?.component?.className)
        val bluetoothOff = Robolectric.buildActivity(BluetoothOffActivity::class.java, started).setup().get()
        adapterTurns(BluetoothAdapter.STATE_ON)
        HomeHost.settle(bluetoothOff)
        assertTrue(bluetoothOff.isFinishing)
    }

    /** Bluetooth reported off again (it failed to turn on) while its screen shows: the screen stays. */
    @Test
    fun bluetoothOffScreenStaysWhileBluetoothStaysOff() {
        storeHeadset(BLEDevice.Type.DUPLANTIS)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val started = shadowOf(HomeHost.launch()).nextStartedActivity
        val bluetoothOff = Robolectric.buildActivity(BluetoothOffActivity::class.java, started).setup().get()
        // STATE_OFF leaves the adapter off and broadcasts again. The screen must not treat just
        // any state broadcast as Bluetooth being back.
        adapterTurns(BluetoothAdapter.STATE_OFF)
        HomeHost.settle(bluetoothOff)
        assertFalse(bluetoothOff.isFinishing)
    }
}
