/*
 * Base class for the action-button tests. connect starts a simulated headset of a given type,
 * optionally seeds its button configuration, binds a freshly created BLEService by hand and
 * connects through BleConnectionController; open then builds SettingsActivity for a route code.
 * connect must run before open or written, since both rely on the headset and service it sets.
 * tearDown undoes whatever of the activity, service and headset was created, in that order. The
 * headset's recorded writes are how the tests see what the app sent.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton

import android.content.ComponentName
import android.content.Intent
import androidx.fragment.app.Fragment
import com.bramevel.adidasheadphones.ConnectionServiceApplication
import com.bramevel.adidasheadphones.service.BLEService
import com.bramevel.adidasheadphones.ui.home.HomeHost
import com.bramevel.adidasheadphones.ui.settings.SettingsActivity
import com.bramevel.adidasheadphones.ui.settings.SettingsScreens
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import connection.BleConnectionController
import host.ble.ShadowHeadsetDevice
import host.ble.ShadowHeadsetGatt
import host.ble.SimulatedBleHeadset
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowViewRootImpl

/** The action-button tests' host: a simulated headset with a button configuration, connected through BLEService; SettingsActivity by route code. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetGatt::class, ShadowHeadsetDevice::class], qualifiers = "w360dp-h2400dp")
abstract class ActionButtonHost : SettingsScreens {
    val app = RuntimeEnvironment.getApplication() as ConnectionServiceApplication
    lateinit var headset: SimulatedBleHeadset
    private lateinit var service: BLEService
    private var activity: ActivityController<SettingsActivity>? = null
    /**
     * Null until open has been called in the current test.
     */
    val current: SettingsActivity? get() = activity?.get()

    /** Connects a headset of this type whose button configuration (characteristic 000d) holds config, or its factory one. */
    fun connect(type: BLEDevice.Type, config: ByteArray? = null, firmware: String = "4.3.0") {
        headset = BleHost.start(typeValue = type.value).apply { startAdvertising() }
        // The firmware string goes into the standard Firmware Revision String characteristic
        // (2a26); it defaults to 4.3.0.
        headset.change(SimulatedBleHeadset.bluetooth("2a26"), firmware.toByteArray())
        config?.let { headset.change(CONFIG, it) }
        service = Robolectric.buildService(BLEService::class.java).create().get()
        idle()
        // The single recorded connection is handed the created service's binder directly; single
        // throws if there are zero or several bound connections.
        shadowOf(app).boundServiceConnections.single()
            .onServiceConnected(ComponentName(app, BLEService::class.java), service.onBind(Intent()))
        val controller = BleConnectionController(app)
        controller.connect(BLEDevice(type, "Z.N.E. 01", BLEDevice.Color.DARK, BleHost.DEVICE_ID, BleHost.ADDRESS), false)
        waitFor("connected") { controller.isConnected() == true }
    }

    @After
    fun tearDown() {
        activity?.pause()?.stop()?.destroy()
        // The isInitialized checks let tearDown run for tests that failed early or never called
        // connect.
        if (::service.isInitialized) service.stopConnectivity()
        if (::headset.isInitialized) headset.detach()
    }

    fun open(code: Int, extras: Intent.() -> Unit = {}): SettingsActivity {
        HomeHost.resetViewModelFactory()
        return Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.createIntent(app, code).apply(extras))
            .also { activity = it }.setup().get().also {
                // In front, as on a device: the activity's window has the focus.
                Shadow.extract<ShadowViewRootImpl>(it.window.decorView.parent).callWindowFocusChanged(true)
                idle()
            }
    }

    /** The last configuration the app wrote to the headset. */
    fun written(): ByteArray? = synchronized(headset.writes) { headset.writes.lastOrNull { it.first == CONFIG } }?.second

    /** A screen's view binding (the private field the fragment inflated). */
    @Suppress("UNCHECKED_CAST")
    fun <T> Fragment.binding(): T = javaClass.getDeclaredField("binding").apply { isAccessible = true }.get(this) as T

    /**
     * Registers a bare package under the given name so package-manager lookups for it succeed, as
     * if the app were installed.
     */
    fun installApp(packageName: String) =
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().also { it.packageName = packageName })

    companion object {
        // The vendor characteristic holding the button configuration; written filters the recorded
        // writes by it.
        val CONFIG = SimulatedBleHeadset.vendor("000d")
    }
}
