/*
 * Drives a CharacteristicWrapper against a simulated BleHost headset, reached through the shadowed
 * GATT and device classes. The test connects a GattConnection and wraps one vendor characteristic
 * as a single-byte Int. It writes a value through update, then subscribes with setLoading(true).
 * It then expects the headset's change to arrive on the stream that getErrorStream returns.
 */
package app.bluetooth.characteristic

import android.bluetooth.BluetoothAdapter
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice.ConnectionState
import com.bramevel.bt.connectionservice.model.gatt.GattConnection
import host.ble.ShadowHeadsetDevice
import host.ble.ShadowHeadsetGatt
import host.ble.SimulatedBleHeadset
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetGatt::class, ShadowHeadsetDevice::class])
class CharacteristicWrapperTest {

    @Test
    fun readsWritesAndFollowsACharacteristicThroughGattConnection() {
        val headset = BleHost.start()
        val connection = GattConnection(RuntimeEnvironment.getApplication())
        var state: ConnectionState? = null
        // state is set from the stream's callback and polled by waitFor, so the test goes on only
        // after CONNECTED was emitted.
        connection.getConnectionStateObservable().subscribe { state = it }
        connection.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(headset.address), false)
        BleHost.waitFor(what = "GattConnection connected") { state == ConnectionState.CONNECTED }

        val uuid = SimulatedBleHeadset.vendor("0007")
        // decode reads the first byte, so the headset's byteArrayOf(33) becomes 33, and encode
        // turns 20 into byteArrayOf(20).
        val volume = object : CharacteristicWrapper<Int>(connection.getCharacteristics()[uuid], connection) {
            override fun decode(data: ByteArray) = data[0].toInt()
            override fun encode(data: Int) = byteArrayOf(data.toByte())
        }
        val written = CopyOnWriteArrayList<Int>()
        val notified = CopyOnWriteArrayList<Int>()
        volume.getLoadStream()!!.subscribe { written.add(it) }
        volume.getErrorStream()!!.subscribe { notified.add(it) }
        // Each changed characteristic the connection reports is handed to the wrapper, which is
        // the path the headset's later change takes.
        connection.getChangedObservable().subscribe { volume.onCharacteristicNotified(it) }

        volume.update(20)
        BleHost.waitFor(what = "volume write") { headset.value(uuid)?.contentEquals(byteArrayOf(20)) == true }

        volume.setLoading(true)
        // The headset changes its value only once it reports the subscription, so the notification
        // is not sent before anyone listens.
        BleHost.waitFor(what = "volume subscription") { headset.isSubscribed(uuid) }
        headset.change(uuid, byteArrayOf(33))
        BleHost.waitFor(what = "volume notification") { notified.isNotEmpty() }
        assertEquals(listOf(33), notified)
        connection.disconnect()
        headset.detach()
    }
}
