/*
 * Walks HomeActivity's onboarding as a user would, through HomeHost: welcome, terms, the
 * nearby-devices permission, searching, pairing, the feature guide with its newsletter page, and a
 * returning user's automatic connection. start creates the simulated headset and binds BLEService.
 * Tests call startAdvertising themselves when the headset should be found;
 * noDeviceFoundThenRetryFindsTheHeadset depends on it staying silent until then. stop stops the
 * service and detaches whichever headset is current. Tests assert destinations, on-screen texts,
 * CommonPreferences and the newsletter subscribers, and mostly wait with BleHost.waitFor because
 * the headset answers from its own threads.
 */
package com.bramevel.adidasheadphones.ui.home

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager2.widget.ViewPager2
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.TestConnectionServiceApplication
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.service.BLEService
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import host.ble.ShadowHeadsetDevice
import host.ble.ShadowHeadsetGatt
import host.ble.SimulatedBleHeadset
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The first launch of HomeActivity, from the launcher intent, next to the simulated headset. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetGatt::class, ShadowHeadsetDevice::class])
class HomeOnboardingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Replaced mid-test by the raw-headset and absent-headset tests, so stop always detaches the
     * latest one.
     */
    private lateinit var headset: SimulatedBleHeadset
    private lateinit var service: BLEService

    @Before
    fun start() {
        headset = BleHost.start()
        service = HomeHost.bindService()
    }

    @After
    fun stop() {
        service.stopConnectivity()
        headset.detach()
    }

    /**
     * Grants only the Bluetooth permissions; location stays denied unless a test grants it.
     */
    private fun grantNearbyDevices() =
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE)

    @Test
    fun firstLaunchShowsWelcome() {
        val activity = HomeHost.launch()
        // Fresh preferences have no accepted terms, so the first screen is welcome.
        assertEquals(R.id.welcomeFragment, HomeHost.destination(activity))
        assertTrue(HomeHost.texts(activity).contains("START SETUP"))
    }

    @Test
    fun startingAcceptsTheTermsAndSearches() {
        grantNearbyDevices()
        val activity = HomeHost.launch()
        HomeHost.tap(activity, "START SETUP")
        assertTrue(CommonPreferences(app).isTermsAndConditionsAccepted())
        assertEquals(R.id.searchingFragment, HomeHost.destination(activity))
    }

    @Test
    fun missingPermissionShowsItsScreenAndSearchesOnceGranted() {
        // No permission is granted, so START SETUP leads to the permission screen instead of the
        // search.
        val activity = HomeHost.launch()
        HomeHost.tap(activity, "START SETUP")
        assertEquals(R.id.permissionMissingFragment, HomeHost.destination(activity))
        HomeHost.tap(activity, "Allow Bluetooth")
        // Granting in the shadow before delivering the result covers the app checking the
        // permission again rather than trusting the result array.
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.BLUETOOTH_ADVERTISE))
        grantNearbyDevices()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        HomeHost.settle(activity)
        assertEquals(R.id.searchingFragment, HomeHost.destination(activity))
    }

    /**
     * A returning user without nearby devices: denied once, the next tap opens the app's settings;
     * allowed there, the search takes the permission screen's place (back is home).
     */
    @Test
    fun nearbyDevicesAllowedInSettingsSearchesInThePermissionScreensPlace() {
        // A returning user: terms accepted and a device stored, but no nearby-devices permission,
        // so launch lands on the permission screen.
        CommonPreferences(app).apply {
            setTermsAndConditionsAccepted(true)
            saveCurrentDevice(BLEDevice(BLEDevice.Type.DUPLANTIS, "Z.N.E. 01", BLEDevice.Color.P2, BleHost.DEVICE_ID, BleHost.ADDRESS))
        }
        val activity = HomeHost.launch()
        assertEquals(R.id.permissionMissingFragment, HomeHost.destination(activity))
        HomeHost.tap(activity, "Allow Bluetooth")
        val request = shadowOf(activity).lastRequestedPermission
        // Denied once, so the next tap goes to the app's settings instead of asking again.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        HomeHost.settle(activity)
        HomeHost.tap(activity, "Allow Bluetooth")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Pause and stop, then restart and resume, stand for leaving for the settings and coming
        // back with the permission granted.
        HomeHost.controller.pause().stop()
        grantNearbyDevices()
        HomeHost.controller.restart().resume()
        HomeHost.settle(activity)
        assertEquals(R.id.searchingFragment, HomeHost.destination(activity))
        // Back leads home because the search replaced the permission screen on the back stack.
        activity.onBackPressed()
        HomeHost.settle(activity)
        assertEquals(R.id.homeFragment, HomeHost.destination(activity))
    }

    @Test
    fun noDeviceFoundThenRetryFindsTheHeadset() {
        grantNearbyDevices()
        val activity = HomeHost.launch()
        HomeHost.tap(activity, "START SETUP")
        // A 25 s quiet period lets the search run out while no headset advertises.
        HomeHost.settle(activity, quietMs = 25_000)
        assertEquals(R.id.noDevicesFoundFragment, HomeHost.destination(activity))
        headset.startAdvertising()
        HomeHost.tap(activity, "TRY AGAIN")
        // Waits for both the list screen and the headset's name, since the list can show before
        // the scan result arrives.
        BleHost.waitFor(what = "the headset listed") { HomeHost.destination(activity) == R.id.deviceListFragment && HomeHost.texts(activity).contains("Z.N.E. 01") }
    }

    @Test
    fun pickingTheHeadsetPairsAndConnects() {
        grantNearbyDevices()
        headset.startAdvertising()
        val activity = HomeHost.launch()
        HomeHost.tap(activity, "START SETUP")
        HomeHost.tap(activity, "CONNECT")
        BleHost.waitFor(what = "paired") { HomeHost.destination(activity) == R.id.pairingDoneFragment }
        // Pairing stores the picked headset as the current device.
        assertEquals(BleHost.DEVICE_ID, CommonPreferences(app).getCurrentDevice()?.deviceId)
        HomeHost.tap(activity, "NEXT")
        assertEquals(R.id.optionalGuideMainFragment, HomeHost.destination(activity))
    }

    /** From pairing done through the guide's four feature pages (next arrow) to its last, the newsletter page (location allowed: home asks for it). */
    private fun guidesLastPage(): Activity {
        // Grants location too, so the guide reaches its last page.
        HomeHost.grantPermissions()
        headset.startAdvertising()
        val activity = HomeHost.launch()
        listOf("START SETUP", "CONNECT", "NEXT").forEach { HomeHost.tap(activity, it) }
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        // Five pages; the loop taps next until index 4, the newsletter page, settling after each
        // tap.
        assertEquals(5, pager.adapter?.itemCount)
        while (pager.currentItem < 4) {
            activity.findViewById<View>(R.id.navigationNext).performClick()
            HomeHost.settle(activity)
        }
        return activity
    }

    /** Switched on, an address without a top-level domain keeps the check off; a valid one is subscribed and the guide goes home. */
    @Test
    fun guidesNewsletterPageSubscribesAndGoesHome() {
        val activity = guidesLastPage()
        // On the last page, the next button acts as the check that confirms and leaves the guide.
        val check = activity.findViewById<View>(R.id.navigationNext)
        activity.findViewById<View>(R.id.newsletterSwitch).performClick()
        val address = activity.findViewById<EditText>(R.id.newsletterEmail)
        // An address without a top-level domain must keep the check disabled.
        address.setText("runner@example")
        assertFalse(check.isEnabled)
        address.setText("runner@example.com")
        assertTrue(check.isEnabled)
        check.performClick()
        BleHost.waitFor(what = "home after subscribing") {
            // Settles inside each poll so the main looper runs while the subscription request
            // completes.
            HomeHost.settle(activity, 500)
            HomeHost.destination(activity) == R.id.homeFragment
        }
        // Exactly one address was subscribed.
        assertEquals(setOf("runner@example.com"), TestConnectionServiceApplication.newsletter.subscribers)
    }

    /** Switched off again after a valid address, the check goes home without subscribing it. */
    @Test
    fun guidesNewsletterPageSwitchedOffGoesHomeWithoutARequest() {
        val activity = guidesLastPage()
        val switch = activity.findViewById<View>(R.id.newsletterSwitch)
        switch.performClick()
        activity.findViewById<EditText>(R.id.newsletterEmail).setText("runner@example.com")
        // Switched off again after a valid address is typed, so the check must not send it.
        switch.performClick()
        activity.findViewById<View>(R.id.navigationNext).performClick()
        HomeHost.settle(activity)
        assertEquals(R.id.homeFragment, HomeHost.destination(activity))
        assertEquals(emptySet<String>(), TestConnectionServiceApplication.newsletter.subscribers)
    }

    /** A Fast Pair intent names the headset: the list picks it as it starts; in pairing mode it shows the "enabled" screen. */
    @Test
    fun fastPairIntentPairsTheNamedHeadset() {
        grantNearbyDevices()
        headset.startAdvertising()
        val named = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BleHost.DEVICE_ID)
        // The device extra travels in the launcher intent, as a Fast Pair launch delivers it.
        val activity = HomeHost.launch(HomeHost.launcherIntent().putExtra(BluetoothDevice.EXTRA_DEVICE, named))
        HomeHost.tap(activity, "START SETUP")
        BleHost.waitFor(what = "paired") { HomeHost.destination(activity) == R.id.pairingDoneFragment }
        val screens = (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.home_host_fragment) as NavHostFragment
        // The screen just before pairing done is the Fast Pair pairing-mode screen, which shows
        // the list took the named headset.
        assertEquals(R.id.enabledPairingModeGFPFragment, screens.navController.previousBackStackEntry?.destination?.id)
    }

    /** The raw headset is put into pairing mode by hand: with its flag off pairing fails, with it on the headset connects and goes to its forced update. */
    @Test
    fun rawHeadsetPairsByHandOnlyInPairingMode() {
        grantNearbyDevices()
        // Tears down the default headset and service so both can be rebuilt for a raw headset with
        // pairing mode off.
        stop()
        headset = BleHost.start(typeValue = BLEDevice.Type.ASLLANI_RAW.value, pairing = false).apply { startAdvertising() }
        service = HomeHost.bindService()
        val activity = HomeHost.launch()
        HomeHost.tap(activity, "START SETUP")
        HomeHost.tap(activity, "CONNECT")
        BleHost.waitFor(what = "pairing failed") { HomeHost.texts(activity).contains("UNABLE TO PAIR") }
        assertEquals(R.id.enablePairingModeFragment, HomeHost.destination(activity))
        // Turns pairing mode on in the running headset, so the retried CONNECT succeeds.
        headset.pairingMode = true
        HomeHost.tap(activity, "Try again")
        HomeHost.tap(activity, "CONNECT")
        BleHost.waitFor(what = "the raw headset's forced update") {
            HomeHost.destination(activity) == R.id.forceOTAFragment
        }
        // The headset is stored as the raw type until its forced update runs.
        assertEquals(BLEDevice.Type.ASLLANI_RAW, CommonPreferences(app).getCurrentDevice()?.deviceType)
    }

    @Test
    fun returningUsersStoredHeadsetConnectsByItself() {
        grantNearbyDevices()
        // Location is granted too, so home can show the headset without asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        headset.startAdvertising()
        CommonPreferences(app).apply {
            setTermsAndConditionsAccepted(true)
            saveCurrentDevice(BLEDevice(BLEDevice.Type.DUPLANTIS, "Z.N.E. 01", BLEDevice.Color.P2, BleHost.DEVICE_ID, BleHost.ADDRESS))
        }
        val activity = HomeHost.launch()
        BleHost.waitFor(what = "the batteries on home") {
            HomeHost.settle(activity, 500)
            // Waits for the two battery levels the simulated headset reports to appear on home.
            HomeHost.texts(activity).containsAll(listOf("75%", "80%"))
        }
        assertEquals(R.id.homeFragment, HomeHost.destination(activity))
    }

    /**
     * The stored headset is switched off: once the connection times out the app searches, finds
     * nothing, and pairs the headset again when it is back (the service reconnects it meanwhile).
     */
    @Test
    fun returningUsersAbsentHeadsetIsSearchedForAndPairedAgain() {
        grantNearbyDevices()
        CommonPreferences(app).apply {
            setTermsAndConditionsAccepted(true)
            saveCurrentDevice(BLEDevice(BLEDevice.Type.DUPLANTIS, "Z.N.E. 01", BLEDevice.Color.P2, BleHost.DEVICE_ID, BleHost.ADDRESS))
        }
        // Detached before launch, so the stored headset can't be reached and the connection times
        // out.
        headset.detach()
        val activity = HomeHost.launch()
        // Up to 60 s, to cover the connection timeout and the search that follows it.
        BleHost.waitFor(timeoutMs = 60000, what = "no headphones found") {
            HomeHost.settle(activity, 500)
            HomeHost.destination(activity) == R.id.noDevicesFoundFragment
        }
        // A new headset at the same address is attached and advertising, so the retried search
        // finds it.
        headset = SimulatedBleHeadset(BleHost.ADDRESS, 6, 1, BleHost.ID_BYTES, "[LE]Z.N.E. 01").attach().apply { startAdvertising() }
        HomeHost.tap(activity, "TRY AGAIN")
        HomeHost.tap(activity, "CONNECT")
        BleHost.waitFor(what = "paired") { HomeHost.destination(activity) == R.id.pairingDoneFragment }
    }
}
