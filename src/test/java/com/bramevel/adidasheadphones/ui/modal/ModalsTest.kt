package com.bramevel.adidasheadphones.ui.modal

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.NumberPicker
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.tiles.SolarDataUI
import com.bramevel.adidasheadphones.ConnectionServiceApplication
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.ble.settings.ChargingSettingsController
import com.bramevel.adidasheadphones.service.BLEService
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The home screen's bottom sheets, shown over an activity as the home screen shows them, with the
 * simulated solar headset (an INFINITE) connected.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetGatt::class, ShadowHeadsetDevice::class])
class ModalsTest {
    private val headset = BleHost.start(typeValue = 13).apply { startAdvertising() }
    private val app = RuntimeEnvironment.getApplication() as ConnectionServiceApplication
    private val device = BLEDevice(BLEDevice.Type.INFINITE, "Solar", BLEDevice.Color.DARK, BleHost.DEVICE_ID, BleHost.ADDRESS)
    private lateinit var service: BLEService
    private lateinit var activity: AppCompatActivity

    @Before
    fun bindService() {
        // A device has one Application per process; Robolectric makes one per test, while the
        // lifecycle library keeps the first in its static view model factory.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        service = Robolectric.buildService(BLEService::class.java).create().get()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app).boundServiceConnections.single()
            .onServiceConnected(ComponentName(app, BLEService::class.java), service.onBind(Intent()))
    }

    @After
    fun tearDown() {
        service.stopConnectivity()
        headset.detach()
    }

    private fun show(modal: DialogFragment): View {
        modal.show(activity.supportFragmentManager, null)
        shadowOf(Looper.getMainLooper()).idle()
        return modal.requireView()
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
        val solar = ViewModelProvider(activity)[SolarChargingViewModel::class.java]
        var shown: SolarDataUI? = null
        solar.solarState.observe(activity) { shown = it }
        solar.donutState.observe(activity) { }
        BleConnectionController(app).connect(device, false)
        BleHost.waitFor(timeoutMs = 15000, what = "connected") { solar.connected.value == true }
        ChargingSettingsController(app).requestChargingInfo()
        BleHost.waitFor(what = "solar data") { shown != null }

        val modal = show(SolarModalFragment())
        val liveGraph = modal.findViewById<SwitchCompat>(R.id.live_graph_switch)
        val simplified = modal.findViewById<SwitchCompat>(R.id.simplified_switch)
        assertTrue(liveGraph.isChecked && liveGraph.isEnabled)
        assertFalse(simplified.isChecked)
        assertEquals("Gaining", shown!!.hintText)

        tap(simplified)
        BleHost.waitFor(what = "simplified label") { shown!!.hintText == "Charging from light" }
        tap(liveGraph)
        assertFalse(solar.donutState.value!!.isSelected)

        // The USB cable goes in: the headset charges, the live graph can no longer be chosen.
        headset.change(SimulatedBleHeadset.vendor("0026"), byteArrayOf(1))
        ChargingSettingsController(app).requestChargingInfo()
        BleHost.waitFor(what = "charging") { !liveGraph.isEnabled }
        assertEquals("Charging over USB", shown!!.hintText)
    }

    private fun connect() {
        val controller = BleConnectionController(app)
        controller.connect(device, false)
        BleHost.waitFor(timeoutMs = 15000, what = "connected") { controller.isConnected() == true }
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
        // Steps kept as [FF, 3 steps, active step 0, preset table 0, flags, FLAT, ROCK, POP].
        headset.change(SimulatedBleHeadset.vendor("0017"), byteArrayOf(-1, 3, 0, 0, 1, 0, 2, 4))
        connect()
        val modal = show(EQSettingsModalFragment())
        val picker = modal.findViewById<NumberPicker>(R.id.numberPicker)
        BleHost.waitFor(timeoutMs = 15000, what = "presets") { picker.displayedValues != null && picker.isEnabled }
        assertEquals("FLAT", picker.displayedValues[picker.value])

        pickNext(picker)
        pickNext(picker)
        assertEquals("ROCK", picker.displayedValues[picker.value])
        tap(modal.findViewById(R.id.imageView))
        BleHost.waitFor(what = "preset on the headset") { headset.value(SimulatedBleHeadset.vendor("0017"))!![5].toInt() == 2 }
    }
}
