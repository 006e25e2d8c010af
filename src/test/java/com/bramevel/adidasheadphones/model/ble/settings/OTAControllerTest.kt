package com.bramevel.adidasheadphones.model.ble.settings

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.bramevel.adidasheadphones.ConnectionServiceApplication
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.ble.home.DeviceFeatureController
import com.bramevel.adidasheadphones.service.BLEService
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice.ConnectionState
import com.bramevel.bleprotocol.ota.IOTAService.UpdateState
import com.bramevel.bleprotocol.ota.OtaError
import com.lorvevel.sdk.LorvevelSDK
import connection.BleConnectionController
import gaia.service.GaiaClientService
import headset.SimulatedHeadset
import host.ble.ShadowHeadsetDevice
import host.ble.ShadowHeadsetGatt
import host.ble.SimulatedBleHeadset
import com.bramevel.adidasheadphones.TestConnectionServiceApplication
import host.gaia.GaiaPeer
import io.reactivex.observers.TestObserver
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sim.fota.Fota1568Peer
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random

/** Firmware updates as the app runs them: BLEService's OTAController, the firmware store stand-in, the simulated headsets. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetGatt::class, ShadowHeadsetDevice::class])
class OTAControllerTest {
    /**
     * The cast succeeds because the test Application extends ConnectionServiceApplication; app is
     * initialised first, so the Application exists before the lines below read from it.
     */
    private val app = RuntimeEnvironment.getApplication() as ConnectionServiceApplication
    private val store = TestConnectionServiceApplication.firmwareStore
    private val controller = BleConnectionController(app)
    /**
     * Every emitted connection state is appended in order, so tests can check the last state and
     * the sequence around a reconnect.
     */
    private val connection = CopyOnWriteArrayList<ConnectionState>()
    private lateinit var device: BLEDevice
    private lateinit var service: BLEService
    private lateinit var headset: SimulatedBleHeadset

    @After
    fun tearDown() {
        // service and headset are lateinit and set in connect, so this runs safely only because
        // each test reaches connect.
        service.stopConnectivity()
        headset.detach()
        GaiaPeer.detachAll()
        GaiaClientService.release(app)
        SimulatedHeadset.detachAll()
        LorvevelSDK.getInstance().destroy()
    }

    /** Publishes the image, connects the headset of that type (firmware 1.4.2) as the current device. */
    private fun connect(type: BLEDevice.Type, format: String, image: ByteArray): OTAController {
        store.publish(type.name, "1.5.0", format, image)
        // The headset is started with the type's value and advertises, so the controller can find
        // it.
        headset = BleHost.start(typeValue = type.value).apply { startAdvertising() }
        // BLEService is created directly; after the main looper runs, its binder is handed to the
        // one binding the Application requested.
        service = Robolectric.buildService(BLEService::class.java).create().get()
        shadowOf(Looper.getMainLooper()).idle()
        // single() requires exactly one bound service connection at this point.
        shadowOf(app).boundServiceConnections.single()
            .onServiceConnected(ComponentName(app, BLEService::class.java), service.onBind(Intent()))
        // Built from BleHost's id and address so it names the simulated headset, and saved as the
        // current device before connecting.
        device = BLEDevice(type, "headset", BLEDevice.Color.DARK, BleHost.DEVICE_ID, BleHost.ADDRESS)
        CommonPreferences(app).saveCurrentDevice(device)
        controller.observeConnectionState()!!.subscribe { connection.add(it) }
        controller.connect(device, false)
        // Waits until the latest recorded state is CONNECTED.
        BleHost.waitFor(what = "CONNECTED") { connection.lastOrNull() == ConnectionState.CONNECTED }
        // The device's settings and version are read, and the metadata of its type is fetched.
        controller.resetDeviceState()
        DeviceFeatureController(app).checkFirmwareUpdate()
        return controller.getOtaController()!!
    }

    /**
     * The image is the version text, a zero byte and pseudo-random bytes from seed 1, so
     * gaiaImage("1.5.0") is 5 + 1 + 5000 = 5006 bytes, the same on every run.
     */
    private fun gaiaImage(version: String, size: Int = 5000) = version.toByteArray() + 0 + Random(1).nextBytes(size)

    /** Starts an update of an OWENS headset (GAIA V3) running 1.4.2 towards this image. */
    private fun startGaiaUpdate(image: ByteArray, force: Boolean = false, batteryLow: Boolean = false): Pair<GaiaPeer, TestObserver<UpdateState>> {
        // The GaiaPeer is attached, with its battery flag set, before connect brings the OWENS
        // headset up at 1.4.2.
        val peer = GaiaPeer.attach(BleHost.DEVICE_ID, "1.4.2").also { it.batteryLow = batteryLow }
        val ota = connect(BLEDevice.Type.OWENS, "bin", image)
        // force chooses forceUpdate over startUpdate.
        if (force) ota.forceUpdate() else ota.startUpdate()
        return peer to ota.getUpdateStateStream()!!.test()
    }

    private fun TestObserver<UpdateState>.awaitEnd(what: String) =
        BleHost.waitFor(timeoutMs = 120000, what = what) { values().lastOrNull().let { it == UpdateState.COMPLETED || it == UpdateState.ABORTED } || errorCount() > 0 }

    /** A dual-chip package as the store serves it for KALLA: a zip with the left and right images. */
    private fun dualPackage(left: ByteArray, right: ByteArray): ByteArray {
        val bytes = ByteArrayOutputStream()
        // use closes the zip, which writes its end records, before toByteArray reads the bytes;
        // reading earlier would give an incomplete archive.
        ZipOutputStream(bytes).use { zip ->
            listOf("fw_L_FotaPackage.bin" to left, "fw_R_FotaPackage.bin" to right).forEach { (name, data) ->
                zip.putNextEntry(ZipEntry(name)); zip.write(data); zip.closeEntry()
            }
        }
        return bytes.toByteArray()
    }

    @Test
    fun vendorSdkUpdateOverRfcommWritesBothEarbudsAndReconnects() {
        // The headset's chip name marks it as dual-chip, and Fota1568Peer serves both earbuds on
        // it.
        val headset = SimulatedHeadset.attach(BleHost.DEVICE_ID).apply { chipName = "AB1568_DUAL_CHIP" }
        val peer = Fota1568Peer(true, true).attach(headset)
        // Different seeds give the two earbuds different images, so the per-earbud compares below
        // tell them apart.
        val left = Random(2).nextBytes(9000)
        val right = Random(3).nextBytes(9000)
        val ota = connect(BLEDevice.Type.KALLA, "zip", dualPackage(left, right))

        ota.startUpdate()
        val states = ota.getUpdateStateStream()!!.test()
        val progress = ota.getProgressStream()!!.test()
        states.awaitEnd("COMPLETED")
        states.assertNoErrors()
        // The headset reboots into the new image and the SDK link comes back before the end.
        assertEquals(listOf(UpdateState.DOWNLOADING_FROM_SERVER, UpdateState.UPLOADING_TO_DEVICE, UpdateState.REBOOT_NEEDED),
            states.values().distinct().take(3))
        assertEquals(UpdateState.COMPLETED, states.values().last())
        assertEquals(100, progress.values().last())
        // The earbud firmware buffers are cut or padded to the image length with copyOf, so only
        // those bytes are compared.
        assertArrayEquals(left, peer.agent.firmware.copyOf(left.size))
        assertArrayEquals(right, peer.partner.firmware.copyOf(right.size))
        assertEquals(ConnectionState.CONNECTED, connection.last())
    }

    @Test
    fun gaiaUpdateRunsToTheNewFirmwareWithProgressAndReconnects() {
        val peer = GaiaPeer.attach(BleHost.DEVICE_ID, "1.4.2")
        val ota = connect(BLEDevice.Type.OWENS, "bin", gaiaImage("1.5.0"))
        // The test waits for this stream's latest value to be true before starting the update.
        val available = ota.getReconnectStatusStream()!!.test()
        BleHost.waitFor(what = "update available") { available.values().lastOrNull() == true }

        ota.startUpdate()
        val states = ota.getUpdateStateStream()!!.test()
        val progress = ota.getProgressStream()!!.test()
        states.awaitEnd("COMPLETED")
        states.assertNoErrors()
        // distinct keeps each state where it first appeared, so this is the order in which the
        // states first showed up.
        assertEquals(listOf(UpdateState.DOWNLOADING_FROM_SERVER, UpdateState.UPLOADING_TO_DEVICE, UpdateState.VALIDATING,
            UpdateState.REBOOT_NEEDED, UpdateState.COMPLETED), states.values().distinct())
        assertEquals(100, progress.values().last())
        assertEquals("1.5.0", peer.firmwareVersion)
        assertEquals(3, peer.gaiaVersion)
        // The BLE link was dropped for the transfer and is back before COMPLETED.
        assertEquals(listOf(ConnectionState.DISCONNECTED, ConnectionState.CONNECTING, ConnectionState.CONNECTED),
            connection.dropWhile { it != ConnectionState.DISCONNECTED }.distinct())
        assertEquals(false, ota.isUpdating())
    }

    @Test
    fun cancelAbortsTheTransferAndTheHeadsetKeepsItsFirmware() {
        // A 400,000-byte image keeps the upload running long enough to cancel it midway.
        val (peer, states) = startGaiaUpdate(gaiaImage("1.5.0", 400_000))
        BleHost.waitFor(timeoutMs = 30000, what = "upload") { UpdateState.UPLOADING_TO_DEVICE in states.values() }
        controller.getOtaController()!!.cancelTransfer()
        states.awaitEnd("ABORTED")
        states.assertNoErrors()
        assertEquals(listOf(UpdateState.ABORTING, UpdateState.ABORTED), states.values().takeLast(2))
        // The peer must have seen the abort, and its firmware must stay at 1.4.2.
        assertEquals(true, peer.aborted)
        assertEquals("1.4.2", peer.firmwareVersion)
        assertEquals(ConnectionState.CONNECTED, connection.last())
    }

    @Test
    fun aHeadsetWithALowBatteryAsksForConfirmation() {
        val (peer, states) = startGaiaUpdate(gaiaImage("1.5.0"), batteryLow = true)
        BleHost.waitFor(timeoutMs = 30000, what = "BATTERY_LOW") { UpdateState.BATTERY_LOW in states.values() }
        // A size of 0 means no image bytes reached the peer while the update stood at BATTERY_LOW.
        assertEquals(0, peer.image.size())
    }

    @Test
    fun aCorruptImageFailsTheUpdate() {
        // OR with 1 makes every byte odd, so none is zero and the bytes lack the version-then-zero
        // layout gaiaImage builds; the fixed seed keeps them the same on each run.
        val corrupt = Random(2).nextBytes(3000).map { (it.toInt() or 1).toByte() }.toByteArray()
        val (peer, states) = startGaiaUpdate(corrupt)
        BleHost.waitFor(timeoutMs = 120000, what = "failure") { states.errorCount() > 0 }
        // single() fails unless exactly one error arrived, and that error must be an OtaError of
        // type SDK_FLASHING_ERROR.
        assertEquals(OtaError.ErrorType.SDK_FLASHING_ERROR, (states.errors().single() as OtaError).errorType)
        assertEquals("1.4.2", peer.firmwareVersion)
        assertEquals(false, controller.getOtaController()!!.isUpdating())
        // The failure is reported once the BLE link is back.
        assertEquals(ConnectionState.CONNECTED, connection.last())
    }

    @Test
    fun aFailedDownloadEndsTheUpdate() {
        val ota = connect(BLEDevice.Type.OWENS, "bin", gaiaImage("1.5.0"))
        // Waits until OWENS firmware data has been emitted, so the metadata was read before the
        // store goes away.
        val data = service.deviceSettings.observeFwData(BLEDevice.Type.OWENS).test()
        BleHost.waitFor(what = "firmware data") { data.valueCount() > 0 }
        // The store goes away after its metadata was read, so the image download fails.
        store.close()
        // The update starts only after the store is closed, so the image download is what fails.
        ota.startUpdate()
        val states = ota.getUpdateStateStream()!!.test()
        BleHost.waitFor(what = "failure") { states.errorCount() > 0 }
        assertEquals(false, ota.isUpdating())
    }

    @Test
    fun forcedUpdateEndsWithoutReconnecting() {
        // forceUpdate is used here in place of startUpdate.
        val (peer, states) = startGaiaUpdate(gaiaImage("1.5.0"), force = true)
        states.awaitEnd("COMPLETED")
        assertEquals(UpdateState.COMPLETED, states.values().last())
        assertEquals("1.5.0", peer.firmwareVersion)
        // Advances the main looper by 10 seconds, so anything scheduled in that time runs; the
        // link must still be DISCONNECTED afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(ConnectionState.DISCONNECTED, connection.last())
    }
}
