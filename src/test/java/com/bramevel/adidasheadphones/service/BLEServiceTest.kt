/*
 * Tests BLEService from start to end against a simulated headset: binding, connection states,
 * battery levels and button events. BleHost starts and advertises the headset, and Robolectric
 * shadows route GATT calls to it. The service is created by hand and its binder is given to the
 * one connection the application has bound. BleConnectionController then connects, and each test
 * waits on BleHost.waitFor for results from other threads. Teardown stops the service's
 * connectivity before detaching the headset.
 */
package com.bramevel.adidasheadphones.service

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import app.battery.model.BatteryLevel
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.service.spotify.GestureAction
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils
import com.spotify.android.appremote.api.SpotifyAppRemote
import host.ble.SimulatedBleHeadset
import app.battery.model.EarbudsBattery
import com.bramevel.adidasheadphones.ConnectionServiceApplication
import com.bramevel.adidasheadphones.model.common.BatteryInfoProvider
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice.ConnectionState
import connection.BleConnectionController
import host.ble.ShadowHeadsetDevice
import host.ble.ShadowHeadsetGatt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetGatt::class, ShadowHeadsetDevice::class])
class BLEServiceTest {
    /**
     * The headset advertises from the start so that a scan during connect can find it.
     */
    private val headset = BleHost.start().apply { startAdvertising() }
    private val app = RuntimeEnvironment.getApplication() as ConnectionServiceApplication
    private lateinit var service: BLEService
    private val controller = BleConnectionController(app)
    /**
     * The ID and address are BleHost's constants, so the connect call targets the simulated
     * headset.
     */
    private val device = BLEDevice(BLEDevice.Type.DUPLANTIS, "Z.N.E. 01", BLEDevice.Color.P2, BleHost.DEVICE_ID, BleHost.ADDRESS)

    @Before
    fun bindService() {
        // Robolectric creates no service on bindService: the test builds BLEService and hands its binder over.
        service = Robolectric.buildService(BLEService::class.java).create().get()
        // Idling the main looper lets the application make its pending bind, so exactly one bound
        // connection exists for single().
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app).boundServiceConnections.single()
            .onServiceConnected(ComponentName(app, BLEService::class.java), service.onBind(Intent()))
    }

    @After
    fun tearDown() {
        service.stopConnectivity()
        headset.detach()
    }

    private fun connect(): List<ConnectionState> {
        val states = CopyOnWriteArrayList<ConnectionState>()
        // States are collected before connect so that CONNECTING is recorded as well as CONNECTED.
        controller.observeConnectionState()!!.subscribe { states.add(it) }
        controller.connect(device, false)
        BleHost.waitFor(what = "CONNECTED") { states.lastOrNull() == ConnectionState.CONNECTED }
        return states
    }

    @Test
    fun applicationBindsTheServiceAndAConnectionReachesConnected() {
        assertSame(service, app.getBleService())
        assertEquals(true, app.observeServiceStatus().blockingFirst())
        // distinct removes repeated states, so only the order of CONNECTING followed by CONNECTED
        // is checked.
        assertEquals(listOf(ConnectionState.CONNECTING, ConnectionState.CONNECTED), connect().distinct())
        assertEquals(true, controller.isConnected())
        assertEquals(device, controller.getConnectedDevice())
    }

    @Test
    fun batteryLevelsFollowTheDeviceType() {
        connect()
        // The object expression makes an instance of BatteryInfoProvider with no members added.
        val provider = object : BatteryInfoProvider(app) {}
        val levels = CopyOnWriteArrayList<BatteryLevel>()
        provider.getBatteryLevels()!!.subscribe { levels.add(it) }
        provider.requestBatteryUpdate()
        BleHost.waitFor(what = "battery levels") { levels.isNotEmpty() }
        // A DUPLANTIS device reports its battery as two earbud levels, 75 and 80, with no case
        // level.
        assertEquals(EarbudsBattery(75, 80), levels.last())
    }

    @Test
    fun buttonEventsPlayTheSavedMusicOrOpenTheRunningApp() {
        connect()
        // Saves a playlist for a long press on the first button of this device, which the
        // long-press event below plays.
        CommonPreferences(app).feedMultipleSpotifyData(device.deviceId, ABUtils.ABNumber.FIRST, ABUtils.GestureType.LONG_PRESS,
            GestureAction("Run", "spotify:playlist:run"))
        // The home screen's action-button tile turns the button notifications on.
        service.getGattWrapper()!!.resubscribe()
        // The button events and the subscription check use the same vendor characteristic.
        val eventUuid = SimulatedBleHeadset.vendor("000c")
        BleHost.waitFor(what = "button event subscription") { headset.isSubscribed(eventUuid) }
        // The long-press gesture type is carried in the second byte of the event.
        headset.change(eventUuid, byteArrayOf(0, ABUtils.GestureType.LONG_PRESS.toByte(), 0x80.toByte()))
        // The request list of SpotifyAppRemote shows that the saved playlist was asked to play.
        BleHost.waitFor(what = "play request") { SpotifyAppRemote.getRequests().contains("play spotify:playlist:run") }

        // With activity checking on, Robolectric starts no activity that no installed package can
        // handle, so the single press below finds no running app.
        shadowOf(app).checkActivities(true)
        // The test observer is attached before the single press so that the no-app event is
        // captured.
        val noApp = service.getNoAppEvents().test()
        headset.change(eventUuid, byteArrayOf(0, ABUtils.GestureType.SINGLE_PRESS.toByte(), 0x85.toByte()))
        BleHost.waitFor(what = "no running app") { noApp.valueCount() == 1 }
        val runningApp = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.runtastic.android"; name = "Main" } }
        // Registers an activity for the running app's deep link, so the double press below can
        // start it.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("com.runtastic.android://activity/start-or-stop?utm_source=adidas-headphones")), runningApp)
        headset.change(eventUuid, byteArrayOf(0, ABUtils.GestureType.DOUBLE_PRESS.toByte(), 0x85.toByte()))
        BleHost.waitFor(what = "deep link") { shadowOf(app).peekNextStartedActivity() != null }
        // The started intent carries the running app's deep link, and its scheme is the app's
        // package name.
        assertEquals("com.runtastic.android", shadowOf(app).nextStartedActivity.data!!.scheme)
    }
}
