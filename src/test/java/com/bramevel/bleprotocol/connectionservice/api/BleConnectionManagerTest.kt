/*
 * Drives BleConnectionManager against a simulated headset installed through the GATT and device
 * shadows. setUp starts the headset and records every connection state the manager emits. connect
 * waits until the last recorded state is CONNECTED_REGISTERED, which most tests need before they
 * touch the battery, device-info or vendor wrappers. Each test subscribes first, then triggers
 * reads, writes or headset-side changes and polls with BleHost.waitFor, because results arrive on
 * other threads; the lists are CopyOnWriteArrayList for the same reason. tearDown releases the
 * manager before detaching the headset.
 */
package com.bramevel.bleprotocol.connectionservice.api

import com.bramevel.bleprotocol.connectionservice.api.DiscoveryManager.ScanType
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice.ConnectionState
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.AudioControlCommand
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EqOperation
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EqSettingsData
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EqStep
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.PartyModeValue
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.SongInfo
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ZoundCodecsTest
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.anc.AncConfigData
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.AggregatedHistoricSolarData
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.DataType
import host.ble.ShadowHeadsetDevice
import host.ble.ShadowHeadsetGatt
import host.ble.SimulatedBleHeadset
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetGatt::class, ShadowHeadsetDevice::class])
class BleConnectionManagerTest {
    private lateinit var headset: SimulatedBleHeadset
    private lateinit var manager: BleConnectionManager
    /**
     * Filled from the manager's callback thread and read by the test thread.
     */
    private val states = CopyOnWriteArrayList<ConnectionState>()

    @Before
    fun setUp() {
        headset = BleHost.start()
        manager = BleConnectionManager(RuntimeEnvironment.getApplication())
        manager.connectionStates.subscribe { states.add(it) }
    }

    @After
    fun tearDown() {
        manager.release()
        headset.detach()
    }

    private fun connect(type: BLEDevice.Type = BLEDevice.Type.DUPLANTIS) {
        val device = BLEDevice(type, "Z.N.E. 01", BLEDevice.Color.P2, BleHost.DEVICE_ID, BleHost.ADDRESS)
        // Auto-connect is off here; only the reconnection test asks for it.
        manager.connect(device, ScanType.ADIDAS, shouldAutoConnect = false)
        BleHost.waitFor(what = "CONNECTED_REGISTERED") { states.lastOrNull() == ConnectionState.CONNECTED_REGISTERED }
    }

    @Test
    fun connectsAndRegisters() {
        connect()
        // CONNECTING is filtered out because how often it appears is not asserted; the remaining
        // states must come in exactly this order.
        assertEquals(
            listOf(ConnectionState.CONNECTED, ConnectionState.CONNECTED_SERVICES_DISCOVERED, ConnectionState.CONNECTED_REGISTERED),
            states.filter { it != ConnectionState.CONNECTING }
        )
    }

    @Test
    fun readsAndFollowsBatteryLevels() {
        connect()
        val battery = manager.batteryService!!
        val levels = CopyOnWriteArrayList<Int>()
        // The observers are attached before the reads so that no reply is missed.
        battery.observeRightEarbudBatteryLevelChanges()!!.subscribe { levels.add(it) }
        battery.observeLeftEarbudBatteryLevelChanges()!!.subscribe { levels.add(it) }
        battery.observeMainCaseBatteryLevelChanges()!!.subscribe { levels.add(it) }
        battery.readRightEarbudBatteryLevel()
        battery.readLeftEarbudBatteryLevel()
        battery.readMainCaseBatteryLevel()
        BleHost.waitFor(what = "battery reads") { levels.size == 3 }
        // The simulated headset answers right 80, left 75 and case 60, in the order the reads were
        // issued.
        assertEquals(listOf(80, 75, 60), levels)

        val left = CopyOnWriteArrayList<Int>()
        // observeLeftEarbudBatteryLevel follows notifications, so changing the headset's left
        // level to 40 must arrive as a single value.
        battery.observeLeftEarbudBatteryLevel()!!.subscribe { left.add(it) }
        headset.changeBattery(SimulatedBleHeadset.LEFT, 40)
        BleHost.waitFor(what = "left battery notification") { left.isNotEmpty() }
        assertEquals(listOf(40), left)
    }

    @Test
    fun readsDeviceInfo() {
        connect()
        val info = manager.deviceInfoService!!
        val texts = CopyOnWriteArrayList<String>()
        info.getModelName()!!.subscribe { texts.add(it) }
        info.getFirmwareVersion()!!.subscribe { texts.add(it) }
        info.readModelName()
        info.readFirmwareVersion()
        BleHost.waitFor(what = "device info") { texts.size == 2 }
        // The model name matches the name given to BLEDevice in connect, and 1.4.2 is the firmware
        // the simulated headset reports.
        assertEquals(listOf("Z.N.E. 01", "1.4.2"), texts)
    }

    @Test
    fun readsWritesAndObservesVendorSettings() {
        connect()
        val zound = manager.zoundGattWrapper!!
        val partyMode = CopyOnWriteArrayList<PartyModeValue>()
        val touchLock = CopyOnWriteArrayList<Boolean>()
        zound.observePartyModeState().subscribe { partyMode.add(it) }
        zound.observeTouchLockState().subscribe { touchLock.add(it) }
        // The headset has no party mode value: an empty read must not stop the routing of later reads.
        zound.resetPartyMode()
        zound.resetTouchLock()
        BleHost.waitFor(what = "touch lock read") { touchLock.isNotEmpty() }
        assertEquals(false, touchLock[0])
        assertEquals(listOf(PartyModeValue.STOP), partyMode)

        // Setting the lock must appear on the headset as the single byte 1 in vendor
        // characteristic 0014.
        zound.setTouchLock(true)
        val touchLockUuid = SimulatedBleHeadset.vendor("0014")
        BleHost.waitFor(what = "touch lock write") { headset.value(touchLockUuid)?.contentEquals(byteArrayOf(1)) == true }

        val anc = CopyOnWriteArrayList<AncConfigData>()
        zound.observeAncConfig().subscribe { anc.add(it) }
        zound.enableAncConfigOn()
        // The test waits for the subscription made by enableAncConfigOn before changing the value,
        // so the change is notified.
        BleHost.waitFor(what = "ANC subscription") { headset.isSubscribed(SimulatedBleHeadset.vendor("0013")) }
        headset.change(SimulatedBleHeadset.vendor("0013"), byteArrayOf(2))
        BleHost.waitFor(what = "ANC notification") { anc.isNotEmpty() }
        // The byte 2 notified by the headset is expected to decode to TRANSPARENCY.
        assertEquals(AncConfigData.TRANSPARENCY, anc[0])
    }

    @Test
    fun fetchesHistoricSolarDataGainThenDrain() {
        connect()
        val zound = manager.zoundGattWrapper!!
        val result = CopyOnWriteArrayList<AggregatedHistoricSolarData>()
        zound.observeHistoricSolarData().subscribe { result.add(it) }
        zound.enableHistoricSolarDataOn()
        BleHost.waitFor(what = "historic solar subscription") { headset.isSubscribed(SimulatedBleHeadset.vendor("0023")) }
        zound.startHistoricSolarDataReading()
        BleHost.waitFor(what = "historic solar data") { result.isNotEmpty() }

        // The requests written to 0023 are read under the writes lock; the app must ask for GAIN
        // first and DRAIN second, each as a one-byte write.
        val requests = synchronized(headset.writes) { headset.writes.filter { it.first == SimulatedBleHeadset.vendor("0023") } }.map { it.second.toList() }
        assertEquals(listOf(listOf(DataType.GAIN.byteValue), listOf(DataType.DRAIN.byteValue)), requests)
        val gain = result[0].gainData.dataSet.single()
        // The single gain set starts at a 60 offset and holds three samples, of which only the
        // last is charging.
        assertEquals(60.0, gain.timeOffset, 0.0)
        // Values are rounded to one decimal before comparing, so floating-point noise from
        // decoding does not fail the test.
        assertEquals(listOf(12.0, 34.0, 5.5), gain.data.map { Math.round(it.value * 10) / 10.0 })
        assertEquals(listOf(false, false, true), gain.data.map { it.isCharging })
        assertEquals(listOf(8.0, 9.0), result[0].drainData.dataSet.single().data.map { Math.round(it.value * 10) / 10.0 })
    }

    @Test
    fun reconnectsWithScanAfterTheLinkDrops() {
        headset.startAdvertising()
        val device = BLEDevice(BLEDevice.Type.DUPLANTIS, "Z.N.E. 01", BLEDevice.Color.P2, BleHost.DEVICE_ID, BleHost.ADDRESS)
        manager.connect(device, ScanType.ADIDAS, shouldAutoConnect = true)
        BleHost.waitFor(what = "first connection") { states.lastOrNull() == ConnectionState.CONNECTED_REGISTERED }
        // States from the first connection are cleared, so states.first() below is the first state
        // after the drop.
        states.clear()
        headset.dropLink()
        BleHost.waitFor(what = "reconnection") { states.lastOrNull() == ConnectionState.CONNECTED_REGISTERED }
        // The drop must first be reported as DISCONNECTED before the manager gets back to
        // CONNECTED_REGISTERED, and auto-connect stays on.
        assertEquals(ConnectionState.DISCONNECTED, states.first())
        assertEquals(true, manager.autoConnect)
    }

    @Test
    fun followsNowPlayingAndAudioControl() {
        connect()
        val zound = manager.zoundGattWrapper!!
        val songs = CopyOnWriteArrayList<SongInfo>()
        val commands = CopyOnWriteArrayList<AudioControlCommand>()
        zound.observeNowPlaying().subscribe { songs.add(it) }
        zound.observeAudioControl().subscribe { commands.add(it) }
        zound.enableNowPlayingOn()
        zound.enableAudioControlOn()
        BleHost.waitFor(what = "subscriptions") {
            headset.isSubscribed(SimulatedBleHeadset.vendor("000a")) && headset.isSubscribed(SimulatedBleHeadset.vendor("0009"))
        }
        // songBytes builds the now-playing payload; the decoded SongInfo prints as title by
        // artist.
        headset.change(SimulatedBleHeadset.vendor("000a"), ZoundCodecsTest.songBytes("Song", "Band"))
        // The last AudioControlCommand's value is sent as one byte, so the test does not depend on
        // how many commands exist.
        headset.change(SimulatedBleHeadset.vendor("0009"), byteArrayOf(AudioControlCommand.values().last().value.toByte()))
        BleHost.waitFor(what = "notifications") { songs.isNotEmpty() && commands.isNotEmpty() }
        assertEquals("Song by Band", songs[0].toString())
        assertEquals(AudioControlCommand.values().last(), commands[0])
    }

    @Test
    fun changesTheActiveEqStep() {
        connect()
        val zound = manager.zoundGattWrapper!!
        val settings = CopyOnWriteArrayList<EqSettingsData>()
        zound.observeEqSettingsState().subscribe { settings.add(it) }
        // Asks to change the active step to the last EqStep. The write to 0017 is awaited before
        // reading back, so the read sees it.
        zound.setEqSettings(EqSettingsData().setOperationAndStep(EqOperation.CHANGE_ACTIVE_STEP, EqStep.values().last()))
        val uuid = SimulatedBleHeadset.vendor("0017")
        BleHost.waitFor(what = "EQ write") { synchronized(headset.writes) { headset.writes.any { it.first == uuid } } }
        zound.resetEqualizerSettings()
        BleHost.waitFor(what = "EQ read") { settings.isNotEmpty() }
        assertEquals(EqStep.values().last(), settings[0].activeStep)
    }

    @Test
    fun gatesFeaturesByTypeAndDiscoveredCharacteristics() {
        connect()
        val features = manager.featureManager
        // MTU negotiation depends on the type: it is on for DUPLANTIS and off for ASLLANI. ASLLANI
        // reports earbud-with-case levels and auto play/pause but not the single battery level.
        assertEquals(true, features.isFeatureSupported(BLEDevice.Type.DUPLANTIS, SdkFeature.MTU_NEGOTIATION))
        assertEquals(false, features.isFeatureSupported(BLEDevice.Type.ASLLANI, SdkFeature.MTU_NEGOTIATION))
        assertEquals(true, features.isFeatureSupported(BLEDevice.Type.ASLLANI, SdkFeature.EARBUDS_WITH_CASE_BATTERY_LEVEL))
        assertEquals(true, features.isFeatureSupported(BLEDevice.Type.ASLLANI, SdkFeature.AUTO_PLAY_PAUSE))
        assertEquals(false, features.isFeatureSupported(BLEDevice.Type.ASLLANI, SdkFeature.BATTERY_LEVEL))
    }

    @Test
    fun bondsOverClassicWhenTheDeviceIdIsBondedButTheLeAddressIsNot() {
        val adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter()
        // Only the device id is marked bonded and the LE address starts unbonded; after
        // connecting, the LE address must report BOND_BONDED too.
        org.robolectric.Shadows.shadowOf(adapter.getRemoteDevice(BleHost.DEVICE_ID)).setBondState(android.bluetooth.BluetoothDevice.BOND_BONDED)
        connect()
        assertEquals(android.bluetooth.BluetoothDevice.BOND_BONDED, adapter.getRemoteDevice(BleHost.ADDRESS).bondState)
    }

    @Test
    fun followsServiceChangedBeforeGatheringCharacteristics() {
        // Rediscovery must be enabled before connecting; the test then expects a subscription to
        // the standard Service Changed characteristic (2a05).
        manager.enableServiceRediscovery()
        connect(BLEDevice.Type.EMBERTON_II)
        assertEquals(true, headset.isSubscribed(SimulatedBleHeadset.bluetooth("2a05")))
    }
}
