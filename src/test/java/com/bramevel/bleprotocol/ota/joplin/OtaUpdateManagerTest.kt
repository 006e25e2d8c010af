/*
 * Runs OtaUpdateManager over the TA OTA service and the simulated BLE headset, with TaOtaPeer
 * answering the transfer and recording the image and version it receives. update() starts the
 * headset and peer, hands the manager a two-part firmware file, subscribes to state and progress,
 * reports the link as connected and then polls until the update completes, fails or times out. The
 * BLE protocol object is shared by the whole process, so release removes its listeners and closes
 * it, then detaches the peer and the headset.
 */
package com.bramevel.bleprotocol.ota.joplin

import android.bluetooth.BluetoothAdapter
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import com.bramevel.bleprotocol.ota.IOTAService.UpdateState
import com.tellefen.tymappplatform.TAProtocol.TAProtocol.ProtocolFactory
import com.tellefen.tymappplatform.TAProtocol.TAProtocol.TADevice
import com.tellefen.tymappplatform.TAProtocol.TAProtocol.TAProtocol
import com.tellefen.tymappplatform.TAService.TAOtaSignalDataProcessingService.TAOtaService
import com.tellefen.tymappplatform.utils.TACommonDefinitions.OTAStatusType
import com.tellefen.tymappplatform.utils.TAErrorDescription
import host.ble.ShadowHeadsetDevice
import host.ble.ShadowHeadsetGatt
import host.ble.SimulatedBleHeadset
import host.ble.TaOtaPeer
import io.reactivex.subjects.BehaviorSubject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetGatt::class, ShadowHeadsetDevice::class])
class OtaUpdateManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var headset: SimulatedBleHeadset
    private lateinit var peer: TaOtaPeer

    @After
    fun release() {
        // The BLE controller is process-wide: drop this test's service and link.
        ProtocolFactory.getInstance().getProtocol(app, TAProtocol.ProtocolType.BLE, null).apply { removeAllListeners(); close() }
        peer.detach()
        headset.detach()
    }

    /** A PARTDATA part (6-byte piece + 150 bytes) and an MCU part of 250 bytes: 430 bytes. */
    private fun firmware(): File {
        // Each part is an eight-character ASCII tag, its size as a big-endian four-byte int, and
        // size bytes of (i * 7 + size); PARTDATA with 156 bytes takes 8 + 4 + 156 = 168 bytes and
        // MCUFWBIN takes 262.
        fun part(type: String, size: Int) = type.toByteArray() + ByteBuffer.allocate(4).putInt(size).array() + ByteArray(size) { (it * 7 + size).toByte() }
        return File.createTempFile("joplin", ".bin").apply { writeBytes(part("PARTDATA", 156) + part("MCUFWBIN", 250)) }
    }

    private fun update(noise: Boolean): Pair<List<UpdateState>, List<Double>> {
        headset = BleHost.start()
        // With noise set, the peer corrupts the next data packet it receives.
        peer = TaOtaPeer(headset.address).attach().apply { corruptNextData = noise }
        val manager = OtaUpdateManager(TAOtaService(app, TAProtocol.ProtocolType.BLE))
        // Starts with no value; CONNECTED is pushed only once both subscriptions are in place.
        val connection = BehaviorSubject.create<TymphanyOtaConnectionState>()
        val file = firmware()
        manager.start(TADevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(headset.address)), file, "1.2.3.4", connection)
        val states = CopyOnWriteArrayList<UpdateState>()
        val progress = CopyOnWriteArrayList<Double>()
        var error: Throwable? = null
        manager.state!!.subscribe({ states.add(it) }, { error = it })
        manager.progress!!.subscribe({ progress.add(it) }, { error = it })
        connection.onNext(TymphanyOtaConnectionState.CONNECTED)

        val end = System.currentTimeMillis() + 60_000
        // Polls with sleeps instead of pumping the main looper, and stops on COMPLETED, on any
        // error or after 60 s.
        while (states.lastOrNull() != UpdateState.COMPLETED && error == null && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(null, error)
        assertEquals(UpdateState.COMPLETED, states.last())
        // The peer must hold exactly the bytes of the file, so no packet may be lost or
        // duplicated, even when one was corrupted.
        assertArrayEquals(file.readBytes(), peer.image.toByteArray())
        assertEquals("1234", String(peer.version))
        return states to progress
    }

    @Test
    fun updatesTheHeadsetToTheEndWithProgress() {
        val (states, progress) = update(noise = false)
        assertTrue(states.containsAll(listOf(UpdateState.UPLOADING_TO_DEVICE, UpdateState.FLASHING_DEVICE)))
        // Transfer up to 70 %, then the MCU phase up to 100 %.
        assertEquals(progress.sorted(), progress)
        assertTrue(progress.any { it > 0.0 && it < 70.0 })
        assertEquals(100.0, progress.last(), 0.0)
        // Without noise no packet needs to be resent.
        assertEquals(0, peer.resendRequests)
    }

    @Test
    fun anUpdateStartedRightAfterAnAbortIsNotFailedByTheOldWatchdog() {
        headset = BleHost.start()
        // The peer is not attached, and the device below uses another address, so this run never
        // talks to the headset.
        peer = TaOtaPeer(headset.address)
        val manager = OtaUpdateManager(TAOtaService(app, TAProtocol.ProtocolType.BLE))
        val device = TADevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"))
        manager.start(device, firmware(), "1.2.3.4", BehaviorSubject.createDefault(TymphanyOtaConnectionState.CONNECTED))
        // Feeds a Downloading status straight into the manager, as if a transfer had begun.
        manager.onProgressStatus(device, OTAStatusType.Downloading, 0.1f, TAErrorDescription())
        shadowOf(android.os.Looper.getMainLooper()).idle()
        manager.abort()

        // The new connection subject never reports a state, so any error in the next 31 s must
        // come from the aborted run.
        manager.start(device, firmware(), "1.2.3.4", BehaviorSubject.create())
        var error: Throwable? = null
        manager.state!!.subscribe({}, { error = it })
        // Advances the main looper 31 s, so tasks that the first run scheduled within that time
        // come due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals(null, error)
    }

    @Test
    fun aPacketWithABadChecksumIsSentAgain() {
        update(noise = true)
        // The single corrupted packet must cost exactly one resend request, and update() has
        // already checked that the image still arrived whole.
        assertEquals(1, peer.resendRequests)
    }
}
