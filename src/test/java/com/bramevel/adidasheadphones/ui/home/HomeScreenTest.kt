/*
 * Drives HomeActivity under Robolectric against a simulated headset that the shadowed GATT and
 * device classes connect to, and checks both the views shown and the bytes the headset receives.
 * Before each test, start() makes a headset that is advertising, binds the app's BLEService and
 * grants permissions. stop() undoes the first two, and restart() repeats them to put in another
 * device type or battery count. Tests reach home through connectedHome(), which taps through
 * first-time setup, or through storedHome(), which saves the headset before launch. The headset's
 * writes and reads happen asynchronously, so checks poll with BleHost.waitFor instead of asserting
 * once.
 */
package com.bramevel.adidasheadphones.ui.home

import android.app.Activity
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.arch.core.internal.SafeIterableMap
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.tiles.FeatureTile
import com.bramevel.adidasheadphones.BuildConfig
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABType
import com.bramevel.adidasheadphones.service.BLEService
import com.bramevel.adidasheadphones.ui.modal.CAModalFragment
import com.bramevel.adidasheadphones.ui.home.adapters.HomeTilesAdapter
import com.bramevel.adidasheadphones.ui.home.viewmodels.SolarTileViewModel
import com.bramevel.adidasheadphones.ui.modal.EQModalFragment
import com.bramevel.adidasheadphones.ui.settings.SettingsActivity
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import host.ble.ShadowHeadsetDevice
import host.ble.ShadowHeadsetGatt
import host.ble.SimulatedBleHeadset
import host.firmware.FirmwareStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings

/** The home screen of HomeActivity with the simulated headset. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetGatt::class, ShadowHeadsetDevice::class])
class HomeScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var headset: SimulatedBleHeadset
    private lateinit var service: BLEService

    @Before
    fun start() {
        // The headset advertises before the service binds, the same order restart() keeps.
        headset = BleHost.start().apply { startAdvertising() }
        service = HomeHost.bindService()
        HomeHost.grantPermissions()
    }

    @After
    fun stop() {
        // This is start() in reverse: the service stops first, then the headset detaches.
        service.stopConnectivity()
        headset.detach()
    }

    /** Another headset in place of the first, advertising before the app's service starts. */
    private fun restart(type: BLEDevice.Type, batteries: Int = 3) {
        // stop() runs here as well as after the test, so the pair being replaced is torn down.
        // Permissions granted in start() are not granted again.
        stop()
        headset = BleHost.start(type.value, batteries).apply { startAdvertising() }
        service = HomeHost.bindService()
    }

    /** The way to home a user takes the first time: pick the headset, pair, skip the guide. */
    private fun connectedHome(): Activity = HomeHost.launch().also { activity ->
        listOf("START SETUP", "CONNECT", "NEXT", "SKIP").forEach { HomeHost.tap(activity, it) }
        // Fails here if the four taps did not land on home, so the rest of the test never runs
        // against a setup screen.
        assertEquals(R.id.homeFragment, HomeHost.destination(activity))
    }

    /**
     * Returns the first byte of each write to the vendor characteristic named by short, in the
     * order the writes arrived. The filter runs under the lock on the writes list because the
     * headset appends to it while the test reads. Play and then next on "0009" gives [1, 3].
     */
    private fun writesTo(short: String) =
        synchronized(headset.writes) { headset.writes.filter { it.first == SimulatedBleHeadset.vendor(short) } }.map { it.second[0].toInt() }

    @Test
    fun secondLaunchWithAStoredHeadsetGoesStraightHome() {
        // The accepted terms and a saved device are the only state set up. The home destination is
        // asserted straight after launch, with no wait for a headset connection.
        CommonPreferences(app).apply {
            setTermsAndConditionsAccepted(true)
            saveCurrentDevice(BLEDevice(BLEDevice.Type.DUPLANTIS, "Z.N.E. 01", BLEDevice.Color.P2, BleHost.DEVICE_ID, BleHost.ADDRESS))
        }
        assertEquals(R.id.homeFragment, HomeHost.destination(HomeHost.launch()))
    }

    @Test
    fun homeShowsBatteryAndPlaybackAndNoiseControlActOnTheHeadset() {
        val activity = connectedHome()
        BleHost.waitFor(what = "battery levels") { HomeHost.texts(activity).containsAll(listOf("75%", "80%")) }
        // left, right, case: earbuds without a case show no case row
        assertEquals(listOf(true, true, false), listOf(R.id.batteryLeft, R.id.batteryRight, R.id.batteryCase).map { activity.findViewById<View>(it).isShown })
        activity.findViewById<View>(R.id.playPauseButton).performClick()
        // Waits for exactly one write, so the write from the next click can be counted on its own.
        BleHost.waitFor(what = "play") { writesTo("0009").size == 1 }
        activity.findViewById<View>(R.id.nextButton).performClick()
        // the toggle shows the mode read from the headset: cancelling
        BleHost.waitFor(what = "noise cancelling shown") { activity.findViewById<CompoundButton>(R.id.ancToggleAnc).isChecked }
        HomeHost.tap(activity, "AWARENESS")
        // Both the second playback write and a noise-control write must arrive before the asserts,
        // or the list comparison could see only part of the sequence.
        BleHost.waitFor(what = "next and awareness") { writesTo("0009").size == 2 && writesTo("0013").isNotEmpty() }
        // PLAY then NEXT; the awareness button asks for transparency
        assertEquals(listOf(1, 3), writesTo("0009"))
        // Reads the headset's stored value instead of the write log, so this checks the state the
        // headset ends up in.
        assertEquals(2, headset.value(SimulatedBleHeadset.vendor("0013"))!![0].toInt())
    }

    @Test
    fun nowPlayingShowsTheHeadsetsSongAndPlayState() {
        val activity = connectedHome()
        // A change sent before the app subscribes would not reach it, so the test first waits for
        // subscriptions to both characteristics.
        BleHost.waitFor(what = "now playing on") { headset.isSubscribed(SimulatedBleHeadset.vendor("000a")) && headset.isSubscribed(SimulatedBleHeadset.vendor("0009")) }
        // each string: 6 header bytes, a 2-byte length, the text
        fun text(s: String) = ByteArray(7) + s.length.toByte() + s.toByteArray()
        // text("Song") is 7 zero bytes, then 4, then the four text bytes: 12 bytes in all. The two
        // strings are joined into one value. The length is the character count held in a single
        // byte, so it matches the header only for ASCII text under 128 characters.
        headset.change(SimulatedBleHeadset.vendor("000a"), text("Song") + text("Band"))
        // Byte 1 on "0009" is the state the screen is expected to show as PLAYING.
        headset.change(SimulatedBleHeadset.vendor("0009"), byteArrayOf(1))
        BleHost.waitFor(what = "now playing") { HomeHost.texts(activity).containsAll(listOf("Song", "Band", "PLAYING")) }
    }

    @Test
    fun customActionTileOpensItsModalAndAPickItsSettings() {
        // the headset's factory state: one button record per earbud
        val activity = connectedHome() as FragmentActivity
        HomeHost.tap(activity, "CUSTOM ACTION")
        // The sheet is held by the child fragment manager of the nav host fragment, not by the
        // activity's own manager, so the lookup by tag goes there.
        val screens = activity.supportFragmentManager.findFragmentById(R.id.home_host_fragment)!!.childFragmentManager
        val sheet = screens.findFragmentByTag("sheet_tag") as CAModalFragment
        // The tap is aimed at the dialog's window, because the sheet is drawn in its own window
        // apart from the activity's.
        HomeHost.tap(activity, "RIGHT", sheet.requireDialog().window!!.decorView)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, started.component?.className)
        // The int extra picks which settings screen opens. This path expects 3, and the touch
        // controls path expects 4.
        assertEquals(3, started.getIntExtra("extra_start_settings_screen", -1))
        assertEquals(ABType.RIGHT, started.getSerializableExtra("typeKey"))
    }

    @Test
    fun touchControlsTileOpensTheirSettings() {
        // The touch controls test uses a KALLA, while most other tests keep the default headset
        // from start().
        restart(BLEDevice.Type.KALLA)
        val activity = connectedHome()
        HomeHost.tap(activity, "TOUCH CONTROLS")
        assertEquals(4, shadowOf(activity).nextStartedActivity.getIntExtra("extra_start_settings_screen", -1))
    }

    /**
     * Counts the observers on a LiveData by reading its private mObservers map through reflection.
     * It depends on that field's name and type inside the lifecycle library.
     */
    private fun observers(data: LiveData<*>) =
        (LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(data) as SafeIterableMap<*, *>).size()

    @Test
    fun reboundTileRowsKeepOneObserverEachAndTapTheTileTheyShow() {
        restart(BLEDevice.Type.KALLA)
        val activity = connectedHome()
        // With no item animator, a change rebinds the same row holder in place, instead of binding
        // a second holder for a change animation.
        val list = activity.findViewById<RecyclerView>(R.id.tilesList).apply { itemAnimator = null }
        val tapped = ArrayList<FeatureTile>()
        // A mutable list, so the test can later replace the tile at position 0 and notify the
        // adapter.
        val tiles = arrayListOf(FeatureTile(562949953421312L, "TOUCH CONTROLS", "", 0), FeatureTile(549755813888L, "SOLAR", "", 0))
        // The click callback records each tile the adapter passes to it, to check which tile a
        // tapped row reports.
        val adapter = HomeTilesAdapter(app, FragmentManager.findFragment(list), tiles) { tapped += it }
        list.adapter = adapter
        HomeHost.settle(activity)
        // Gets the view models the adapter creates for arguments 2 and 5 and the LiveData each
        // exposes. Their observer counts are compared before and after the rebinds.
        val streams = listOf(adapter.createViewModel(2)!!.tileState, (adapter.createViewModel(5) as SolarTileViewModel).historicAverage)
        val counts = streams.map { observers(it) }
        // the row of the touch controls tile now shows the custom action tile, of the same view type
        tiles[0] = FeatureTile(536870912L, "CUSTOM ACTION", "", 0)
        // Three rounds of change and settle. If each rebind added an observer without removing the
        // old one, each count would grow by 3.
        repeat(3) { adapter.notifyItemRangeChanged(0, 2); HomeHost.settle(activity) }
        assertEquals(counts, streams.map { observers(it) })
        // The row at index 0 must report the tile now at position 0, not the one it was first
        // bound to.
        list.getChildAt(0).performClick()
        assertEquals(listOf(536870912L), tapped.map { it.featureId })
    }

    /**
     * use closes the store when the test ends, whether it passes or fails.
     */
    @Test
    fun firmwareUpdateBannerShowsANewerFirmwareInTheStore() = FirmwareStore().use { store ->
        // the headset runs 1.4.2
        BuildConfig.FIRMWARE_STORE_URL = store.baseUrl
        // 1.5.0 is newer than the headset's 1.4.2, so the banner is expected. The 16 zero bytes
        // only fill the payload.
        store.publish(BLEDevice.Type.DUPLANTIS.name, "1.5.0", "bin", ByteArray(16))
        val activity = connectedHome()
        BleHost.waitFor(what = "banner") { "A firmware update is available" in HomeHost.texts(activity) }
    }

    @Test
    fun singleBatteryHeadsetShowsItsLevel() {
        // INFINITE: headphones with one battery level
        restart(BLEDevice.Type.INFINITE, batteries = 1)
        val activity = connectedHome()
        BleHost.waitFor(what = "battery level") { "80%" in HomeHost.texts(activity) }
        assertEquals(listOf(true, false, false), listOf(R.id.batteryLeft, R.id.batteryRight, R.id.batteryCase).map { activity.findViewById<View>(it).isShown })
    }

    @Test
    fun solarHeadsetSchedulesItsSyncAndPlaytimeNotifications() {
        // once home has read the headset's serial
        restart(BLEDevice.Type.INFINITE, batteries = 1)
        connectedHome()
        val work = WorkManager.getInstance(app)
        // Each tag must name exactly one work item, and it must be ENQUEUED. singleOrNull gives
        // null for zero or several items, which fails the check and keeps the poll going.
        BleHost.waitFor(what = "work scheduled") {
            listOf("SolarDataSync", "PlayTimeDailyNotification", "PlayTimeWeeklyNotification")
                .all { work.getWorkInfosByTag(it).get().singleOrNull()?.state == WorkInfo.State.ENQUEUED }
        }
    }

    @Test
    fun equalizerTileOpensItsModal() {
        val activity = connectedHome() as FragmentActivity
        HomeHost.tap(activity, "EQUALIZER")
        val screens = activity.supportFragmentManager.findFragmentById(R.id.home_host_fragment)!!.childFragmentManager
        assertTrue(screens.findFragmentByTag("sheet_tag") is EQModalFragment)
    }

    @Test
    fun storedHeadsetConnectedAfterLaunchGetsItsEqualizerModal() {
        // a returning user: the app connects the stored INFINITE (global EQ) once home shows
        restart(BLEDevice.Type.INFINITE)
        // Uses the stored-headset launch instead of first-time setup.
        val activity = storedHome()
        // the tile opens its modal once it has the headset's preset (its spinner gone)
        BleHost.waitFor(what = "equalizer tile") {
            // A row counts as ready only once it has a click listener and shows EQUALIZER. The ?.
            // calls let polling continue while the list does not exist yet.
            activity.findViewById<ViewGroup?>(R.id.tilesList)?.children?.any { it.hasOnClickListeners() && "EQUALIZER" in HomeHost.texts(it) } == true
        }
        HomeHost.tap(activity, "EQUALIZER")
        val screens = activity.supportFragmentManager.findFragmentById(R.id.home_host_fragment)!!.childFragmentManager
        assertTrue(screens.findFragmentByTag("sheet_tag") is EQModalFragment)
    }

    /** A returning user: the app connects the stored headset (the one [restart] made) once home shows. */
    private fun storedHome(): FragmentActivity {
        CommonPreferences(app).apply {
            setTermsAndConditionsAccepted(true)
            // The type is read from the running headset, so the stored record matches whatever
            // restart() created.
            saveCurrentDevice(BLEDevice(BLEDevice.Type.fromValue(headset.typeValue), "Solar", BLEDevice.Color.DARK, BleHost.DEVICE_ID, BleHost.ADDRESS))
        }
        val activity = HomeHost.launch() as FragmentActivity
        // Waits on the headset's side of the link, then settles the activity so the UI reflects
        // the connection.
        BleHost.waitFor(what = "connected") { headset.connected }
        HomeHost.settle(activity)
        return activity
    }

    @Test
    fun runningAppOnAStoredHeadsetsActionButtonAsksForItsPermissionOrGoesBack() {
        // INFINITE's one action button: button 0, then single, double, triple and long press; the
        // double press starts and stops the running app, which is installed
        restart(BLEDevice.Type.INFINITE, batteries = 1)
        // The button record is set before the app connects, so its first read already holds the
        // running action.
        headset.change(SimulatedBleHeadset.vendor("000d"), byteArrayOf(0, 0, 0x85.toByte(), 0, 3))
        // Installs a package under the running app's name, so the app finds it present.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.runtastic.android" })
        val activity = storedHome()
        // Drawing over other apps is not allowed in this test, unlike the next one, so the
        // permission dialog is expected.
        BleHost.waitFor(what = "permission dialog") { "Open settings" in HomeHost.texts(activity) }
        HomeHost.tap(activity, "Go back")
        // the running action is taken off the button
        BleHost.waitFor(what = "reverted") { headset.value(SimulatedBleHeadset.vendor("000d"))!!.contentEquals(byteArrayOf(0, 0, 0, 0, 3)) }
        assertTrue("Open settings" !in HomeHost.texts(activity))
    }

    @Test
    fun runningAppOnAStoredHeadsetsActionButtonWithItsPermissionAllowedAsksNothing() {
        restart(BLEDevice.Type.INFINITE, batteries = 1)
        headset.change(SimulatedBleHeadset.vendor("000d"), byteArrayOf(0, 0, 0x85.toByte(), 0, 3))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.runtastic.android" })
        // This is the only difference from the previous test: drawing over other apps is allowed.
        ShadowSettings.setCanDrawOverlays(true)
        val activity = storedHome()
        // Waiting for the subscription gives the app time to read the button before the test
        // checks that no dialog shows. Checking earlier would pass whatever the app does.
        BleHost.waitFor(what = "button read") { headset.isSubscribed(SimulatedBleHeadset.vendor("000d")) }
        HomeHost.settle(activity)
        assertTrue("Open settings" !in HomeHost.texts(activity))
    }
}
