package com.bramevel.adidasheadphones.ui.modal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.bramevel.adidasheadphones.ui.modal.adapters.PreviousDevicesListAdapter
import mapper.DeviceMapper
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.bramevel.adidasheadphones.ui.home.HomeHost
import app.tiles.SolarDataUI
import com.bramevel.adidasheadphones.ConnectionServiceApplication
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.ble.settings.ChargingSettingsController
import com.bramevel.adidasheadphones.service.BLEService
import com.bramevel.adidasheadphones.model.room.entity.RecentDevice
import com.bramevel.adidasheadphones.ui.home.viewmodels.SolarChargingViewModel
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import connection.BleConnectionController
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
import java.time.Duration

/**
 * The home screen's bottom sheets, opened from HomeActivity as the app opens them (a tile, the up
 * button), with a simulated headset stored and connected (the solar INFINITE unless a test picks
 * another type).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetGatt::class, ShadowHeadsetDevice::class])
class ModalsTest {
    private lateinit var headset: SimulatedBleHeadset
    private val app = RuntimeEnvironment.getApplication() as ConnectionServiceApplication
    private var device = BLEDevice(BLEDevice.Type.INFINITE, "Solar", BLEDevice.Color.DARK, BleHost.DEVICE_ID, BleHost.ADDRESS)
    private lateinit var service: BLEService
    private lateinit var activity: FragmentActivity

    @Before
    fun allow() {
        HomeHost.grantPermissions()
        CommonPreferences(app).setTermsAndConditionsAccepted(true)
    }

    @After
    fun tearDown() {
        service.stopConnectivity()
        headset.detach()
    }

    /** The headset of that type, advertising with [setUp] done, stored and connected; then HomeActivity starts. */
    private fun home(type: BLEDevice.Type = device.deviceType, setUp: SimulatedBleHeadset.() -> Unit = {}) {
        device = device.copy(deviceType = type)
        headset = BleHost.start(typeValue = type.value).apply { setUp(); startAdvertising() }
        service = HomeHost.bindService()
        CommonPreferences(app).saveCurrentDevice(device)
        connect()
        activity = HomeHost.launch() as FragmentActivity
    }

    /** The sheet (a [T]) the home screen shows after [open] (a tap on a tile, the up button). */
    private inline fun <reified T : DialogFragment> sheet(open: () -> Unit): View {
        open()
        shadowOf(Looper.getMainLooper()).idle()
        val screens = activity.supportFragmentManager.findFragmentById(R.id.home_host_fragment)!!.childFragmentManager
        return (screens.findFragmentByTag("sheet_tag") as T).requireView()
    }

    /** Taps the home tile showing [text] once it takes taps (its state has arrived), as a user waits for its spinner. */
    private fun tapTile(text: String) {
        fun label(view: View): View? = if ((view as? TextView)?.text?.toString() == text) view
            else (view as? ViewGroup)?.children?.firstNotNullOfOrNull { label(it) }
        BleHost.waitFor(what = "$text tile") { generateSequence(label(activity.window.decorView)) { it.parent as? View }.any { it.hasOnClickListeners() } }
        HomeHost.tap(activity, text)
    }

    /** A finger's tap: down and up on the view, as the touch system delivers them. */
    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun solarModalSwitchesChangeWhatTheDonutShows() {
        home()
        val solar = ViewModelProvider(activity)[SolarChargingViewModel::class.java]
        var shown: SolarDataUI? = null
        solar.solarState.observe(activity) { shown = it }
        solar.donutState.observe(activity) { }
        BleHost.waitFor(what = "connected") { solar.connected.value == true }
        ChargingSettingsController(app).requestChargingInfo()
        BleHost.waitFor(what = "solar data") { shown != null }

        val modal = sheet<SolarModalFragment> { tapTile("Solar charging") }
        val liveGraph = modal.findViewById<SwitchCompat>(R.id.live_graph_switch)
        val simplified = modal.findViewById<SwitchCompat>(R.id.simplified_switch)
        assertTrue(liveGraph.isChecked && liveGraph.isEnabled)
        assertFalse(simplified.isChecked)
        // The headset reads gain 10.0 and drain 3.0 (in A): 7000 mA gained.
        assertEquals("+7000.0 mA", shown!!.netDifferenceDisplay)
        assertEquals("Gaining", shown!!.hintText)

        // The headset notifies a new reading: drain 20.0 over gain 1.0.
        headset.change(SimulatedBleHeadset.vendor("0022"), byteArrayOf(0, -1, 0, 200.toByte(), -2, 0, 100))
        BleHost.waitFor(what = "new reading") { shown!!.netDifferenceDisplay == "-19000.0 mA" }
        assertEquals("Draining", shown!!.hintText)

        tap(simplified)
        BleHost.waitFor(what = "simplified label") { shown!!.hintText == "Discharging" }
        tap(liveGraph)
        assertFalse(solar.donutState.value!!.isSelected)

        // The USB cable goes in: the headset notifies it, the live graph can no longer be chosen.
        headset.change(SimulatedBleHeadset.vendor("0026"), byteArrayOf(1))
        BleHost.waitFor(what = "charging") { !liveGraph.isEnabled }
        assertEquals("Charging over USB", shown!!.hintText)
    }

    private fun connect() {
        val controller = BleConnectionController(app)
        controller.connect(device, false)
        BleHost.waitFor(what = "connected") { controller.isConnected() == true }
    }

    /** A tap on the wheel's lower row; the wheel turns by one as the screen is redrawn. */
    private fun pickNext(picker: NumberPicker) {
        val time = SystemClock.uptimeMillis()
        val y = picker.height * 5f / 6
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, picker.width / 2f, y, 0))
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, picker.width / 2f, y, 0))
        val canvas = Canvas(Bitmap.createBitmap(picker.rootView.width, picker.rootView.height, Bitmap.Config.ARGB_8888))
        repeat(25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            picker.rootView.draw(canvas)
        }
    }

    @Test
    fun eqModalPicksAPresetWrittenToTheHeadset() {
        // A headset without the global EQ: steps kept as [FF, 3 steps, active step 0, preset table 0, flags, FLAT, ROCK, POP].
        home(BLEDevice.Type.ASLLANI) { change(SimulatedBleHeadset.vendor("0017"), byteArrayOf(-1, 3, 0, 0, 1, 0, 2, 4)) }
        val modal = sheet<EQSettingsModalFragment> { tapTile("EQUALIZER") }
        val picker = modal.findViewById<NumberPicker>(R.id.numberPicker)
        BleHost.waitFor(what = "presets") { picker.displayedValues != null && picker.isEnabled }
        assertEquals("FLAT", picker.displayedValues[picker.value])

        pickNext(picker)
        // A user picks again once the picker has settled: the headset holds CUSTOM (1), which it reports to the app
        // as it takes the write, and the picker shows it; a report still on its way would move the picker back mid-pick.
        BleHost.waitFor(what = "CUSTOM on the headset") { headset.value(SimulatedBleHeadset.vendor("0017"))!![5].toInt() == 1 && picker.isEnabled && picker.value == 1 }
        pickNext(picker)
        assertEquals("ROCK", picker.displayedValues[picker.value])
        tap(modal.findViewById(R.id.imageView))
        BleHost.waitFor(what = "preset on the headset") { headset.value(SimulatedBleHeadset.vendor("0017"))!![5].toInt() == 2 }
    }

    @Test
    fun eqModalLoadsTheHeadsetPresetAndWritesAPick() {
        home { change(SimulatedBleHeadset.vendor("000f"), byteArrayOf(6, 7, 8, 4, 5)) }
        val modal = sheet<EQModalFragment> { tapTile("EQUALIZER") }
        val picker = modal.findViewById<NumberPicker>(R.id.numberPicker)
        BleHost.waitFor(what = "preset") { picker.isEnabled }
        assertEquals("POP", picker.displayedValues[picker.value])

        pickNext(picker)
        assertEquals("HIP HOP", picker.displayedValues[picker.value])
        BleHost.waitFor(what = "bands on the headset") { headset.value(SimulatedBleHeadset.vendor("000f"))!!.contentEquals(byteArrayOf(8, 7, 6, 5, 5)) }
    }

    /** A finger moving a list row to the left edge and letting go. */
    private fun swipeLeft(list: RecyclerView, row: View) {
        val time = SystemClock.uptimeMillis()
        val y = row.top + row.height / 2f
        val x = list.width - 5f
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        for (step in 1..10) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x - step * list.width / 10f, y, 0))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, 5f, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    }

    @Test
    fun previousDevicesSwitchAndForget() {
        val other = SimulatedBleHeadset("00:11:22:33:44:66", 13, 1, byteArrayOf(0x1A, 0x2B, 0x3C, 0x4D, 0x5E, 0x6F), "[LE]Z.N.E. 01").attach()
        other.startAdvertising()
        val otherDevice = BLEDevice(BLEDevice.Type.INFINITE, "Second", BLEDevice.Color.DARK, "1A:2B:3C:4D:5E:6F", other.address)
        app.repository.insertRecentDevice(DeviceMapper.toRecentDevice(otherDevice))
        val stored = DeviceMapper.toRecentDevice(device).also { app.repository.insertRecentDevice(it) }
        try {
            // The home screen records the connection as the latest device (a sheet list rebuilt
            // meanwhile would drop a tap on its rows).
            home()
            var recent: List<RecentDevice>? = null
            app.repository.getAllRecentDevices().observe(activity) { recent = it }
            BleHost.waitFor(what = "connection recorded") { recent?.firstOrNull()?.let { it.address == device.deviceId && it.lastActivity > stored.lastActivity } == true }
            // The up button opens the list; it stays open over home through a switch and is opened again for the new order.
            var list = sheet<PreviousDevicesFragment> { shadowOf(activity).clickMenuItem(android.R.id.home) }.findViewById<RecyclerView>(R.id.previousDevices)
            fun name(row: View) = (list.getChildViewHolder(row) as PreviousDevicesListAdapter.PreviousDeviceViewHolder).binding.deviceNameText.text
            fun row(name: String) = list.children.first { name(it) == name }
            BleHost.waitFor(what = "both devices listed") { list.childCount == 2 }

            tap(row("Second"))
            BleHost.waitFor(what = "switched") { other.connected && !headset.connected }
            BleHost.waitFor(what = "switch recorded") { recent?.firstOrNull()?.address == otherDevice.deviceId }
            HomeHost.settle(activity)
            list = sheet<PreviousDevicesFragment> { shadowOf(activity).clickMenuItem(android.R.id.home) }.findViewById(R.id.previousDevices)
            BleHost.waitFor(what = "both devices listed") { list.childCount == 2 }
            assertEquals("Second", name(list.getChildAt(0)))

            // the INFINITE's sync and playtime notifications are scheduled
            val tags = listOf("SolarDataSync", "PlayTimeDailyNotification", "PlayTimeWeeklyNotification")
            fun work(tag: String) = WorkManager.getInstance(app).getWorkInfosByTag(tag).get()
            BleHost.waitFor(what = "work scheduled") { tags.all { tag -> work(tag).any { it.state == WorkInfo.State.ENQUEUED } } }

            swipeLeft(list, row("Solar"))
            val screens = activity.supportFragmentManager.findFragmentById(R.id.home_host_fragment)!!.childFragmentManager
            val forget = screens.findFragmentByTag("forgetDialog") as DialogFragment
            tap(forget.requireView().findViewById(R.id.buttonForget))
            BleHost.waitFor(what = "forgotten") { list.childCount == 1 }
            assertEquals("Second", name(list.children.single()))
            assertTrue(other.connected)
            // forgetting an INFINITE takes its work off (the work library cancels on its own thread)
            BleHost.waitFor(what = "work cancelled") { tags.all { tag -> work(tag).all { it.state == WorkInfo.State.CANCELLED } } }
        } finally {
            other.detach()
        }
    }

    @Test
    fun previousDevicesSwitchToAnAbsentHeadsetFallsBack() {
        app.repository.insertRecentDevice(RecentDevice("1A:2B:3C:4D:5E:6F", "Second", BLEDevice.Type.INFINITE, BLEDevice.Color.DARK, 1))
        val stored = DeviceMapper.toRecentDevice(device).also { app.repository.insertRecentDevice(it) }
        home()
        var recent: List<RecentDevice>? = null
        app.repository.getAllRecentDevices().observe(activity) { recent = it }
        BleHost.waitFor(what = "connection recorded") { recent?.firstOrNull()?.let { it.address == device.deviceId && it.lastActivity > stored.lastActivity } == true }
        val list = sheet<PreviousDevicesFragment> { shadowOf(activity).clickMenuItem(android.R.id.home) }.findViewById<RecyclerView>(R.id.previousDevices)
        BleHost.waitFor(what = "both devices listed") { list.childCount == 2 }
        val second = (list.getChildViewHolder(list.getChildAt(1)) as PreviousDevicesListAdapter.PreviousDeviceViewHolder).binding
        assertEquals("Second", second.deviceNameText.text)
        tap(second.root)
        // the service gives up the headset that is not around (its scan runs 30 s): the sheet, still
        // open over home, says so and the Solar is connected again. The app's 30 s connection timer,
        // armed at the tap and stopped once the Solar's drop arrives, counts the main looper's clock,
        // which BleHost.waitFor moves far faster than real time: on a busy machine it ran out before
        // the drop and home left for the search screen. Here the clock moves with real time, as on a phone.
        val end = System.currentTimeMillis() + 90000
        var last = System.currentTimeMillis()
        while (second.lastUsedText.text != activity.getString(R.string.home_modal_unable_to_connect)) {
            check(last < end) { "Timed out waiting for unable to connect" }
            Thread.sleep(20)
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
        }
        BleHost.waitFor(what = "reconnected") { headset.connected }
        assertEquals(R.id.homeFragment, HomeHost.destination(activity))
    }

    @Test
    fun previousDevicesLongerThanTheSheetTakeATap() {
        // more stored headsets than the sheet has rows on the screen
        repeat(4) { app.repository.insertRecentDevice(RecentDevice("1A:2B:3C:4D:5E:%02X".format(it), "Other $it", BLEDevice.Type.INFINITE, BLEDevice.Color.DARK, 1)) }
        val stored = DeviceMapper.toRecentDevice(device).also { app.repository.insertRecentDevice(it) }
        home()
        var recent: List<RecentDevice>? = null
        app.repository.getAllRecentDevices().observe(activity) { recent = it }
        BleHost.waitFor(what = "connection recorded") { recent?.firstOrNull()?.let { it.address == device.deviceId && it.lastActivity > stored.lastActivity } == true }
        val list = sheet<PreviousDevicesFragment> { shadowOf(activity).clickMenuItem(android.R.id.home) }.findViewById<RecyclerView>(R.id.previousDevices)
        BleHost.waitFor(what = "devices listed") { list.childCount > 1 }
        val second = (list.getChildViewHolder(list.getChildAt(1)) as PreviousDevicesListAdapter.PreviousDeviceViewHolder).binding
        tap(second.root)
        assertEquals(activity.getString(R.string.home_modal_connecting), second.lastUsedText.text)
    }

    @Test
    fun previousDevicesCloseIconShowsAndClosesTheSheet() {
        home()
        val sheet = sheet<PreviousDevicesFragment> { shadowOf(activity).clickMenuItem(android.R.id.home) }
        val close = sheet.findViewById<View>(R.id.closePreviousDevicesList)
        BleHost.waitFor(what = "close icon shown") { close.isShown && close.width > 0 }
        tap(close)
        val screens = activity.supportFragmentManager.findFragmentById(R.id.home_host_fragment)!!.childFragmentManager
        BleHost.waitFor(what = "sheet closed") { screens.findFragmentByTag("sheet_tag") == null }
    }
}
