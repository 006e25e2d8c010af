/*
 * Tests BleRepositoryManager over a live connection to the simulated headset. BleConnectionManager
 * connects and registers, and its zound GATT wrapper becomes the input to the repositories. The
 * custom EQ repository and the EQ preset repository are collected as Flows on an IO scope. The
 * test writes through them and checks what reaches the headset. clear makes the EQ repository emit
 * again, and dispose turns off the EQ notifications. Teardown cancels the scope before releasing
 * the manager and detaching the headset.
 */
package com.bramevel.adidasheadphones.service

import com.bramevel.adidasheadphones.model.ble.repository.EqRepository
import com.bramevel.adidasheadphones.model.ble.repository.ZoundRepository
import com.bramevel.bleprotocol.connectionservice.api.BleConnectionManager
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import com.bramevel.bleprotocol.connectionservice.api.DiscoveryManager.ScanType
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EQConfig
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EqConfigCodec
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EqOperation
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EqSettingsData
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EqStep
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EqStepPreset
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import host.ble.ShadowHeadsetDevice
import host.ble.ShadowHeadsetGatt
import host.ble.SimulatedBleHeadset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetGatt::class, ShadowHeadsetDevice::class])
class BleRepositoryManagerTest {
    private val headset = BleHost.start()
    private val manager = BleConnectionManager(RuntimeEnvironment.getApplication())
    /**
     * The collectors run on this scope, and cancelling it in tearDown stops them before the
     * manager is released.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    @After
    fun tearDown() {
        scope.cancel()
        manager.release()
        headset.detach()
    }

    /**
     * The list is returned at once and filled from the collector's coroutine, so callers poll it
     * with waitFor instead of reading it straight away.
     */
    private fun <T> collect(flow: Flow<T>) = CopyOnWriteArrayList<T>().also { values -> scope.launch { flow.collect { values.add(it) } } }

    @Test
    fun customEqAndEqPresetAreWrittenThroughTheRepositories() {
        val states = CopyOnWriteArrayList<BLEDevice.ConnectionState>()
        manager.connectionStates.subscribe { states.add(it) }
        manager.connect(BLEDevice(BLEDevice.Type.DUPLANTIS, "Z.N.E. 01", BLEDevice.Color.P2, BleHost.DEVICE_ID, BleHost.ADDRESS), ScanType.ADIDAS, false)
        // This waits for CONNECTED_REGISTERED, not just CONNECTED, because zoundGattWrapper is
        // read right after.
        BleHost.waitFor(what = "connection") { states.lastOrNull() == BLEDevice.ConnectionState.CONNECTED_REGISTERED }

        val repositories = BleRepositoryManager(manager.zoundGattWrapper!!)
        // single fails the test unless exactly one repository of each type exists.
        val custom = repositories.repositories.filterIsInstance<ZoundRepository>().single()
        val eq = repositories.repositories.filterIsInstance<EqRepository>().single()
        val customValues = collect(custom.observe())
        val eqValues = collect(eq.observe())
        BleHost.waitFor(what = "first reads") { customValues.isNotEmpty() && eqValues.isNotEmpty() }
        // The first value is compared with the decoded bytes the simulated headset starts with,
        // not with a value built by hand.
        assertEquals(EqConfigCodec.byteArrayToEqConfig(byteArrayOf(6, 4, 5, 6, 7)), customValues.first())

        custom.write(EQConfig(1, 2, 3, 4, 5))
        val customUuid = SimulatedBleHeadset.vendor("0018")
        BleHost.waitFor(what = "custom EQ write") {
            // The headset's stored value is decoded again, so the check covers encoding and the
            // write.
            headset.value(customUuid)?.let { EqConfigCodec.byteArrayToEqConfig(it) } == EQConfig(1, 2, 3, 4, 5)
        }

        eq.write(EqSettingsData().setOperationStepPreset(EqOperation.ASSIGN_STEP_PRESET, EqStep.STEP_2, EqStepPreset.ROCK))
        // headset.writes is filled from another thread, so it is read while holding its lock.
        BleHost.waitFor(what = "preset write") { synchronized(headset.writes) { headset.writes.any { it.first == SimulatedBleHeadset.vendor("0017") } } }
        // The count is taken before clear, so any later value shows a new read.
        val before = eqValues.size
        // After clear, the EQ repository emits again, and that value must show the written preset.
        repositories.clear()
        BleHost.waitFor(what = "EQ read back") { eqValues.size > before }
        // STEP_2's value is the index into the presets array.
        assertEquals(EqStepPreset.ROCK, eqValues.last().presets!![EqStep.STEP_2.value])

        repositories.dispose()
        // dispose must unsubscribe from the EQ characteristic; waitFor allows for the unsubscribe
        // taking time.
        BleHost.waitFor(what = "EQ notifications off") { !headset.isSubscribed(SimulatedBleHeadset.vendor("0017")) }
        assertFalse(headset.isSubscribed(SimulatedBleHeadset.vendor("0017")))
    }
}
