/*
 * Base for the settings tests. Each instance starts a simulated BLE headset advertising, builds
 * BLEService and connects its bound connection by hand, then connects the controller. Before any
 * test opens SettingsActivity by route code, it also creates the home view model. Teardown works
 * in reverse: it ends the activity's lifecycle, clears the view model store, stops the service and
 * detaches the headset. SettingsScreens supplies the looper draining, polling, text reading and
 * clicking the tests use, and the helpers here read the headset's stored values and its log of
 * writes.
 */
package com.bramevel.adidasheadphones.ui.settings

import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.bramevel.adidasheadphones.AppConfig
import com.bramevel.adidasheadphones.ConnectionServiceApplication
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.service.BLEService
import com.bramevel.adidasheadphones.ui.home.HomeHost
import com.bramevel.adidasheadphones.ui.home.viewmodels.HomeViewModel
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import connection.BleConnectionController
import host.ble.ShadowHeadsetDevice
import host.ble.ShadowHeadsetGatt
import host.ble.SimulatedBleHeadset
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** The settings tests' host: the simulated BLE headset connected through BLEService, SettingsActivity opened by route code. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetGatt::class, ShadowHeadsetDevice::class], qualifiers = "w411dp-h1600dp")
abstract class SettingsScreenHost(type: BLEDevice.Type = BLEDevice.Type.INFINITE) : SettingsScreens {
    val headset = BleHost.start(typeValue = type.value).apply { startAdvertising() }
    val app = RuntimeEnvironment.getApplication() as ConnectionServiceApplication
    val controller = BleConnectionController(app)
    /**
     * The device the controller connects to; it carries the simulated headset's id and address.
     */
    val device = BLEDevice(type, "Z.N.E. 01", BLEDevice.Color.DARK, BleHost.DEVICE_ID, BleHost.ADDRESS)
    private lateinit var service: BLEService
    /**
     * Kept so tearDown can end the opened activity; open overwrites it, so only the latest one is
     * torn down.
     */
    private var activity: ActivityController<SettingsActivity>? = null
    private val home = ViewModelStore()

    @Before
    fun connectHeadset() {
        HomeHost.resetViewModelFactory()
        // After the service is created, exactly one bound connection must be recorded, and it is
        // given the binder from the service's onBind.
        service = Robolectric.buildService(BLEService::class.java).create().get()
        idle()
        shadowOf(app).boundServiceConnections.single()
            .onServiceConnected(ComponentName(app, BLEService::class.java), service.onBind(Intent()))
        online(true)
        controller.connect(device, false)
        // Polls until the controller reports a connection, and fails after waitFor's default 30
        // seconds.
        waitFor("connected") { controller.isConnected() == true }
        // The home screen settings open from: its view model reads the firmware version and looks for an update.
        ViewModelProvider(home, ViewModelProvider.AndroidViewModelFactory.getInstance(app))[HomeViewModel::class.java]
    }

    /** The phone's network: online with internet, or none. */
    fun online(internet: Boolean) {
        // Replaces the capabilities of the active network: with internet the capability is added,
        // otherwise the network has no capabilities.
        val manager = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            if (internet) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
    }

    @After
    fun tearDown() {
        // Does nothing when no activity was opened in the test.
        activity?.pause()?.stop()?.destroy()
        home.clear()
        service.stopConnectivity()
        headset.detach()
    }

    /** SettingsActivity as HomeActivity, HomeFragment and CAModalFragment start it. */
    fun open(code: Int, extras: Intent.() -> Unit = {}): SettingsActivity =
        AppConfig.setEnabled(true).let { // as HomeActivity, the launcher, does
        // Extras may add to the intent after the route code is set; setup then drives the activity
        // to resumed, and the looper is drained for posted work.
        Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.createIntent(app, code).apply(extras))
            .also { activity = it }.setup().get().also { idle() }
        }

    /**
     * Depth-first list of a view and all its descendants, the view itself first, with hidden views
     * included.
     */
    fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    inline fun <reified T : View> SettingsActivity.views(): List<T> = all(window.decorView).filterIsInstance<T>()

    /** The headset's stored value of a vendor characteristic, and the app's last write to it. */
    fun written(short: String) = headset.value(SimulatedBleHeadset.vendor(short))!!.toList()

    /**
     * Reads the log under its own lock, as it may be appended to while the test reads. It returns
     * the newest write to that characteristic, or null if there is none.
     */
    fun lastWrite(short: String) = synchronized(headset.writes) { headset.writes.lastOrNull { it.first == SimulatedBleHeadset.vendor(short) } }?.second?.toList()

    /** A tap on a seek bar at a fraction of its track. */
    fun slide(bar: SeekBar, fraction: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        // x is the track's left edge plus the fraction of the width inside the padding. With width
        // 400 and padding 20 on each side, 0.34 lands at 20 + 360 × 0.34 = 142.4. The looper is
        // drained after both down and up.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, it, bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * fraction, bar.height / 2f, 0))
        idle()
    }
}

/** What the settings and action-button tests do on SettingsActivity's screens. */
interface SettingsScreens {
    /**
     * Runs main-looper tasks due within the next 100 ms of the shadow clock, so short delayed
     * posts fire as well.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Polling is left to BleHost.waitFor, with a 30-second default timeout.
     */
    fun waitFor(what: String, timeoutMs: Long = 30000, condition: () -> Boolean) = BleHost.waitFor(timeoutMs, what, condition)

    /** The settings screen on show. */
    val SettingsActivity.screen: Fragment
        get() = supportFragmentManager.findFragmentById(R.id.settings_host_fragment)!!.childFragmentManager.fragments.last()

    fun SettingsActivity.texts(): List<String> = texts(window.decorView)

    fun texts(view: View): List<String> = ArrayList<String>().also { collect(view, it) }

    private fun collect(view: View, into: MutableList<String>) {
        // A hidden view hides its whole subtree, so only texts a user could see are collected,
        // depth-first.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) into.add(view.text.toString())
        if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it), into) }
    }

    fun SettingsActivity.click(text: String) {
        fun find(view: View): View? = when {
            view.visibility != View.VISIBLE -> null
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        // Matches the full text exactly; on failure the message lists the texts on screen.
        var target = find(window.decorView) ?: error("No \"$text\" on screen: ${texts()}")
        // A label is often a plain TextView inside a clickable row, so the click climbs to the
        // nearest ancestor with a listener, or reaches the topmost view if none has one.
        while (!target.hasOnClickListeners() && target.parent is View) target = target.parent as View
        target.performClick()
        idle()
    }
}
