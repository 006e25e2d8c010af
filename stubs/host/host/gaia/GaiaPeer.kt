/*
 * Stands in for a headset's GAIA end over RFCOMM (the GAIA client library's peer): a simulated
 * device at one Bluetooth address. host.ble.ShadowHeadsetDevice hands it each RFCOMM socket the app
 * opens to that address with the GAIA UUID. It reads GAIA frames (GaiaFrame), acknowledges each
 * command for the GAIA version the frame's vendor id names (V2 or V3), and runs the device side of
 * the upgrade protocol (opcodes in Upgrader) from its own state: it asks for the image in
 * REQUEST_SIZE pieces from where it is, validates it (an image starts with its version string and
 * a 0 byte), reboots into it when the host confirms the transfer (the link drops), and after the
 * host has reconnected and synced again (resume point POST_REBOOT) asks for the commit and then
 * runs the new version, which the headset's BLE side (SimulatedBleHeadset) then reports, its link
 * dropping as at a restart. A low battery refuses the start; a corrupt image is reported with
 * ERROR_WARN_IND.
 */
package host.gaia

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import com.qualcomm.qti.gaiaclient.core.bluetooth.GaiaFrame
import com.qualcomm.qti.gaiaclient.core.upgrade.Upgrader
import host.ble.SimulatedBleHeadset
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap

class GaiaPeer private constructor(val address: String, @Volatile var firmwareVersion: String) {
    @Volatile var batteryLow = false
    @Volatile var gaiaVersion = 0
        private set
    val image = ByteArrayOutputStream()
    @Volatile var aborted = false
        private set

    private var requestedEnd = 0
    private var complete = false
    private var validationAsked = false
    @Volatile var rebooted = false
        private set
    @Volatile private var link: Thread? = null
    private var toApp: OutputStream? = null

    /** RFCOMM links the app has opened to this device. */
    @Volatile var links = 0
        private set

    fun serve(socket: BluetoothSocket) {
        links++
        link?.interrupt()
        val shadow = shadowOf(socket)
        val fromApp = shadow.outputStreamSink
        toApp = shadow.inputStreamFeeder
        link = Thread({ read(fromApp) }, "GaiaPeer-$address").apply { isDaemon = true; start() }
    }

    private fun read(fromApp: InputStream) {
        var pending = ByteArray(0)
        val buffer = ByteArray(1024)
        try {
            while (!Thread.currentThread().isInterrupted) {
                if (fromApp.available() == 0) {
                    Thread.sleep(1)
                    continue
                }
                val count = fromApp.read(buffer)
                if (count <= 0) break
                pending += buffer.copyOf(count)
                var start = 0
                while (true) {
                    val length = GaiaFrame.frameLength(pending, start, pending.size)
                    if (length < 0) break
                    answer(pending.copyOfRange(start, start + length))
                    start += length
                }
                pending = pending.copyOfRange(start, pending.size)
            }
        } catch (e: IOException) {
            // the app closed the link
        } catch (e: InterruptedException) {
        }
    }

    @Synchronized
    private fun answer(frame: ByteArray) {
        gaiaVersion = GaiaFrame.gaiaVersionOf(frame)
        val command = GaiaFrame.commandOf(frame)
        send(GaiaFrame.acknowledgement(gaiaVersion, command), byteArrayOf(0))
        val payload = GaiaFrame.payloadOf(frame)
        if (command == GaiaFrame.connect(gaiaVersion) && !rebooted) restart()
        if (command != GaiaFrame.control(gaiaVersion) || payload.size < 3) return
        val data = payload.copyOfRange(3, payload.size)
        when (payload[0].toInt() and 0xFF) {
            Upgrader.SYNC_REQ -> message(Upgrader.SYNC_CFM, byteArrayOf(if (rebooted) Upgrader.RESUME_POST_REBOOT.toByte() else 0) + data)
            Upgrader.START_REQ -> if (rebooted) {
                message(Upgrader.START_CFM, byteArrayOf(0))
                message(Upgrader.COMMIT_REQ, ByteArray(0))
            } else {
                message(Upgrader.START_CFM, byteArrayOf(if (batteryLow) Upgrader.STATUS_BATTERY_LOW.toByte() else 0))
            }
            Upgrader.START_DATA_REQ -> requestData()
            Upgrader.DATA -> {
                image.write(data, 1, data.size - 1)
                if (data[0].toInt() == 1) complete = true
                else if (image.size() >= requestedEnd) requestData()
            }
            Upgrader.IS_VALIDATION_DONE_REQ -> when {
                !complete -> {}
                !validationAsked -> {
                    validationAsked = true
                    message(Upgrader.VALIDATION_DONE_CFM, byteArrayOf(0, VALIDATION_DELAY_MS))
                }
                imageVersion() == null -> message(Upgrader.ERROR_WARN_IND, byteArrayOf(0, ERROR_CORRUPT_IMAGE))
                else -> message(Upgrader.TRANSFER_COMPLETE_IND, ByteArray(0))
            }
            Upgrader.TRANSFER_COMPLETE_RES -> if (data[0].toInt() == 0) reboot() else restart()
            Upgrader.COMMIT_CFM -> if (data[0].toInt() == 0) {
                firmwareVersion = imageVersion() ?: firmwareVersion
                rebooted = false
                message(Upgrader.COMPLETE_IND, ByteArray(0))
                SimulatedBleHeadset.forClassicAddress(address)?.restart(firmwareVersion)
            }
            Upgrader.ABORT_REQ -> {
                aborted = true
                restart()
                message(Upgrader.ABORT_CFM, ByteArray(0))
            }
        }
    }

    /** Runs the new image: the link drops, as a device does when it restarts. */
    private fun reboot() {
        rebooted = true
        link?.interrupt()
        try {
            toApp?.close()
        } catch (e: IOException) {
        }
    }

    private fun restart() {
        image.reset()
        requestedEnd = 0
        complete = false
        validationAsked = false
    }

    private fun requestData() {
        val offset = image.size()
        requestedEnd = offset + REQUEST_SIZE
        message(Upgrader.DATA_BYTES_REQ, int32(REQUEST_SIZE) + int32(offset))
    }

    private fun imageVersion(): String? {
        val bytes = image.toByteArray()
        val end = bytes.indexOf(0.toByte())
        return if (end > 0) String(bytes, 0, end, Charsets.US_ASCII) else null
    }

    private fun message(opcode: Int, data: ByteArray) {
        val header = byteArrayOf(opcode.toByte(), (data.size shr 8).toByte(), data.size.toByte())
        send(GaiaFrame.notification(gaiaVersion), header + data)
    }

    private fun send(command: Int, payload: ByteArray) {
        try {
            toApp?.apply {
                write(GaiaFrame.build(GaiaFrame.vendor(gaiaVersion), command, payload))
                flush()
            }
        } catch (e: IOException) {
            // the app is gone
        }
    }

    private fun int32(value: Int) =
        byteArrayOf((value shr 24).toByte(), (value shr 16).toByte(), (value shr 8).toByte(), value.toByte())

    companion object {
        const val REQUEST_SIZE = 2048
        private const val VALIDATION_DELAY_MS: Byte = 50
        private const val ERROR_CORRUPT_IMAGE: Byte = 0x81.toByte()
        private val peers = ConcurrentHashMap<String, GaiaPeer>()

        /** Puts a GAIA device running firmwareVersion at this address, with the phone's Bluetooth on. */
        @JvmStatic
        fun attach(address: String, firmwareVersion: String): GaiaPeer {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
            return GaiaPeer(address.uppercase(), firmwareVersion).also { peers[it.address] = it }
        }

        @JvmStatic
        fun forAddress(address: String): GaiaPeer? = peers[address.uppercase()]

        @JvmStatic
        fun detachAll() {
            peers.values.forEach { it.link?.interrupt() }
            peers.clear()
        }
    }
}
