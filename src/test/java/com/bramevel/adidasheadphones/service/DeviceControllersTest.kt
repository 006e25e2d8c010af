/*
 * Tests the app's device controllers over a bound BLEService and the simulated headset. These are
 * feature checks, onboarding name, battery, charging, EQ, button events and earbud button config.
 * Setup creates the service by hand and gives its binder to the application's connection. connect
 * waits for CONNECTED before each controller is used. Each controller writes or reads through the
 * service's GATT wrappers, and the test polls the headset's stored values or the controller's
 * streams with BleHost.waitFor. Teardown cancels the collector scope, stops connectivity and
 * detaches whichever headset is attached at that moment.
 */
package com.bramevel.adidasheadphones.service

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.bramevel.adidasheadphones.ConnectionServiceApplication
import app.battery.model.BatteryLevel
import app.battery.model.EarbudsWithCaseBattery
import app.battery.model.SingleBattery
import com.bramevel.adidasheadphones.model.battery.ChargingStatus
import com.bramevel.adidasheadphones.model.common.BatteryInfoProvider
import com.bramevel.adidasheadphones.model.ble.home.OnboardingController
import com.bramevel.adidasheadphones.model.ble.settings.ChargingSettingsController
import com.bramevel.adidasheadphones.model.ble.settings.EQData
import com.bramevel.adidasheadphones.model.ble.settings.EQExtendedData
import com.bramevel.adidasheadphones.model.ble.settings.EQSettingsController
import com.bramevel.adidasheadphones.model.ble.settings.EQTabType
import com.bramevel.adidasheadphones.model.ble.settings.EarbudSettingsController
import com.bramevel.adidasheadphones.model.ble.settings.EqPresetType
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionType
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABData
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABType
import com.bramevel.adidasheadphones.model.settings.actionbutton.EarbudsABConfiguration
import com.bramevel.adidasheadphones.model.settings.actionbutton.toActionIds
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ActionButtonCodec
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ActionButtonScheme
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EQConfig
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EqConfigCodec
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice.ConnectionState
import connection.BleConnectionController
import host.ble.ShadowHeadsetDevice
import host.ble.ShadowHeadsetGatt
import host.ble.SimulatedBleHeadset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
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
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetGatt::class, ShadowHeadsetDevice::class])
class DeviceControllersTest {
    /**
     * This is a var because aSingleBatteryIsTheGeneralLevel swaps in a differently built headset,
     * and tearDown must detach the one in use.
     */
    private var headset = BleHost.start(typeValue = 13).apply { startAdvertising() }
    private val app = RuntimeEnvironment.getApplication() as ConnectionServiceApplication
    private val controller = BleConnectionController(app)
    /**
     * The copies of this device with another type reuse the same ID and address, so every test
     * connects to the same simulated headset.
     */
    private val device = BLEDevice(BLEDevice.Type.INFINITE, "Solar", BLEDevice.Color.DARK, BleHost.DEVICE_ID, BleHost.ADDRESS)
    private val scope = CoroutineScope(Dispatchers.IO)
    private lateinit var service: BLEService

    @Before
    fun bindService() {
        service = Robolectric.buildService(BLEService::class.java).create().get()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app).boundServiceConnections.single()
            .onServiceConnected(ComponentName(app, BLEService::class.java), service.onBind(Intent()))
    }

    @After
    fun tearDown() {
        scope.cancel()
        service.stopConnectivity()
        headset.detach()
    }

    private fun connect(device: BLEDevice = this.device) {
        val states = CopyOnWriteArrayList<ConnectionState>()
        controller.observeConnectionState()!!.subscribe { states.add(it) }
        controller.connect(device, false)
        // The states list is local, so each call collects its own states from a new subscription.
        BleHost.waitFor(what = "CONNECTED") { states.lastOrNull() == ConnectionState.CONNECTED }
    }

    @Test
    fun featuresFollowEachDeviceTypesMask() {
        val duplantis = device.copy(deviceType = BLEDevice.Type.DUPLANTIS)
        // The check is made against a device type's mask with no connection needed: DUPLANTIS has
        // bit 2.
        assertTrue(controller.supportsFeature(duplantis, 2L))
        // The mask 1 or 2, which is 3, fails even though 2 alone passes, so every bit asked for
        // must be in the type's mask.
        assertFalse(controller.supportsFeature(duplantis, 1L or 2L))
        assertFalse(controller.supportsFeature(device.copy(deviceType = BLEDevice.Type.SAXON), 2L))
        // FREEMAN's revision feature follows the service's revision check, not yet run here.
        assertFalse(controller.supportsFeature(device.copy(deviceType = BLEDevice.Type.FREEMAN), 2097152L))
        // Before any device connects, the no-device form reports the feature as unsupported; after
        // connect the connected device's type answers.
        assertFalse(controller.isFeatureSupported(1099511627776L))
        connect()
        assertTrue(controller.isFeatureSupported(1099511627776L))
    }

    @Test
    fun onboardingDeviceNameIsTheModelName() {
        connect()
        val names = OnboardingController(app).observeDeviceName()!!.test()
        // Both version reads are requested; the name stream must then hold exactly the model name.
        service.getVersionReader()!!.readFirmwareVersion()
        service.getVersionReader()!!.readModelName()
        BleHost.waitFor(what = "device name") { names.valueCount() > 0 }
        assertEquals(listOf("Z.N.E. 01"), names.values())
    }

    private fun batteryLevel(): BatteryLevel {
        val provider = object : BatteryInfoProvider(app) {}
        // The test observer is attached before the update request so the reply is not missed.
        val levels = provider.getBatteryLevels()!!.test()
        provider.requestBatteryUpdate()
        BleHost.waitFor(what = "battery levels") { levels.valueCount() > 0 }
        // The latest value is returned, since an earlier one may come from before the request.
        return levels.values().last()
    }

    @Test
    fun earbudsWithCaseReportTheirThreeBatteryLevels() {
        // A KALLA device reports earbud levels and a case level: 75, 80 and 60.
        connect(device.copy(deviceType = BLEDevice.Type.KALLA))
        assertEquals(EarbudsWithCaseBattery(75, 80, 60), batteryLevel())
    }

    @Test
    fun aSingleBatteryIsTheGeneralLevel() {
        headset.detach()
        // The replacement headset is built with other constructor arguments, and with it the
        // INFINITE device reports one battery level, 80.
        headset = SimulatedBleHeadset(BleHost.ADDRESS, 13, 1, BleHost.ID_BYTES, "[LE]Z.N.E. 01", true, 1).attach()
        headset.startAdvertising()
        connect()
        assertEquals(SingleBattery(80), batteryLevel())
    }

    @Test
    fun chargingStatusFollowsTheCable() {
        connect()
        val charging = ChargingSettingsController(app)
        val statuses = charging.observeChargingStatus().test()
        // The characteristic value is set before the request, so the read that follows sees it.
        headset.change(SimulatedBleHeadset.vendor("0026"), byteArrayOf(1))
        charging.requestChargingInfo()
        BleHost.waitFor(what = "charging status") { statuses.valueCount() > 0 }
        assertEquals(ChargingStatus.CONNECTED, statuses.values().last())
    }

    @Test
    fun batteryAndChargingStreamsExistWhileTheHeadsetIsStillConnecting() {
        // The device is chosen at once; its GATT services open only once it has connected.
        controller.connect(device, false)
        // The stream is asked for before the GATT services exist; it must be there and must not
        // fail.
        object : BatteryInfoProvider(app) {}.getBatteryLevels()!!.test().assertNoErrors()
        // Until the headset reports, the charging stream starts at UNKNOWN.
        assertEquals(ChargingStatus.UNKNOWN, ChargingSettingsController(app).observeChargingStatus().blockingFirst())
    }

    @Test
    fun customEqAndPresetAreSetThroughTheSettingsController() {
        connect()
        val eq = EQSettingsController(app)
        eq.setEQData(EQData(intArrayOf(10, 20, 30, 40, 50)))
        BleHost.waitFor(what = "custom EQ") {
            // The values 10, 20, 30, 40, 50 reach the headset as 1, 2, 3, 4, 5, a factor of ten
            // between the controller's scale and the device's.
            headset.value(SimulatedBleHeadset.vendor("0018"))?.let { EqConfigCodec.byteArrayToEqConfig(it) } == EQConfig(1, 2, 3, 4, 5)
        }
        val settings = CopyOnWriteArrayList<EQExtendedData>()
        // Settings are collected on the IO scope, and the list is polled because values arrive
        // from that coroutine.
        scope.launch { eq.readEQSettings().collect { settings.add(it) } }
        BleHost.waitFor(what = "EQ settings") { settings.isNotEmpty() }
        eq.setEQPreset(EQTabType.M2, EqPresetType.ROCK)
        // The preset set for M2 appears at index 1 of presets, so tab M2 is the second step.
        BleHost.waitFor(what = "preset") { settings.last().presets.getOrNull(1) == EqPresetType.ROCK }
        // These five values match ROCK's curve, so findPreset names ROCK; values that match no
        // preset give CUSTOM.
        assertEquals(EqPresetType.ROCK, eq.findPreset(EQData(intArrayOf(80, 60, 30, 50, 70))))
        assertEquals(EqPresetType.CUSTOM, eq.findPreset(EQData(intArrayOf(1, 2, 3, 4, 5))))
    }

    @Test
    fun resettingTheDeviceStateTurnsTheButtonEventsOn() {
        connect()
        OnboardingController(app).resetDeviceState()
        // The reset has to lead to a subscription on the button-event characteristic, so the check
        // is made on the headset side.
        BleHost.waitFor(what = "button event subscription") { headset.isSubscribed(SimulatedBleHeadset.vendor("000c")) }
    }

    @Test
    fun earbudButtonConfigAndVoiceAssistantPresetAreWritten() {
        connect()
        val buttons = EarbudSettingsController(app)
        val earbuds = EarbudsABConfiguration(
            ABData(ABType.LEFT, arrayListOf(ABActionType.PLAY_PAUSE_ANSWER_END_CALL, ABActionType.SKIP_FORWARD_REJECT_CALL,
                ABActionType.SKIP_BACK, ABActionType.DEFAULT_VOICE_ASSISTANT)),
            ABData(ABType.RIGHT, arrayListOf(ABActionType.NONE, ABActionType.VOLUME_UP, ABActionType.VOLUME_DOWN, ABActionType.EQUALIZER)),
            ActionButtonScheme.SCHEME_1,
        )
        // The observer is attached before the write so the value read back is captured.
        val read = buttons.observeMergedEarbudConfigs().test()
        buttons.setEarbudConfig(earbuds)
        // The earbud config on the headset is 10 bytes long once written, and that length is the
        // sign that the write arrived.
        BleHost.waitFor(what = "earbud config") { headset.value(SimulatedBleHeadset.vendor("000d"))?.size == 10 }
        // The test reads the config back on purpose so the merged stream emits what the headset
        // now holds.
        service.getGattWrapper()!!.readActionButtonConfig()
        BleHost.waitFor(what = "config read back") { read.valueCount() > 0 }
        assertEquals(earbuds, read.values().last())

        buttons.assignGoogleVaActions()
        BleHost.waitFor(what = "voice-assistant preset") {
            // The voice-assistant preset changes every one of the four actions to GOOGLE_VA, and
            // the decoded bytes on the headset are compared as a list.
            headset.value(SimulatedBleHeadset.vendor("000d"))?.let { ActionButtonCodec.decode(it).toActionIds().toList() } ==
                List(4) { ABUtils.ActionId.GOOGLE_VA }
        }
    }
}
