/*
 * Stands in for a TA (joplin) headset's OTA service on the BLE side, next to a SimulatedBleHeadset at
 * the same address (which answers the link, MTU and discovery); ShadowHeadsetGatt hands it every
 * request on its service. It keeps the headset's OTA state and answers from it:
 * - OtaRead: [state 0..9 or FF, position u24, version x4, MCU size u24];
 * - OtaWrite, written by the app: prepare 01 0A v0..v3 00 len(u24), data 02 len payload cksum16,
 *   finish 03; each prepare and data packet is answered on WriteOTAError with 01 (taken) or 00 (send
 *   again: wrong length or checksum). The headset reports its state on OtaWrite as 8 bytes (state,
 *   position, version) or 11 bytes (and the MCU size): ready after prepare, downloading after every
 *   fifth packet taken, downloaded and validated (or FF) once the whole image is in, then on finish
 *   activating, BT upgraded, MCU upgrading and MCU upgraded, after which it runs the new version.
 * It validates the image as 12-byte part headers (8-byte ASCII type, u32 size) and bodies; the MCU
 * size is the size of the parts whose type starts with "MCU".
 */
package host.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import com.tellefen.tymappplatform.utils.TAPropertyType
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class TaOtaPeer(val address: String, var version: ByteArray = "1000".toByteArray()) {
    companion object {
        private val attached = ConcurrentHashMap<String, TaOtaPeer>()

        fun forAddress(address: String): TaOtaPeer? = attached[address]

        /** The peer at the address when the service is its OTA service. */
        fun serving(address: String, service: BluetoothGattService?): TaOtaPeer? =
            forAddress(address)?.takeIf { service?.uuid == TAPropertyType.SERVICE }
    }

    private val peer = Executors.newSingleThreadExecutor { Thread(it, "ta-ota-peer").apply { isDaemon = true } }
    private var gatt: BluetoothGatt? = null
    private var callback: BluetoothGattCallback? = null
    private val subscribed = ConcurrentHashMap.newKeySet<UUID>()

    var state = 0
        private set
    private var pendingVersion = version
    private var expected = 0
    private var mcuSize = 0
    private var taken = 0
    val image = ByteArrayOutputStream()

    /** The next data packet arrives with its first payload byte changed, as line noise would do. */
    @Volatile var corruptNextData = false
    var resendRequests = 0
        private set

    val service = BluetoothGattService(TAPropertyType.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(BluetoothGattCharacteristic(TAPropertyType.OtaRead.uuid, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ))
        listOf(TAPropertyType.OtaWrite.uuid, TAPropertyType.WriteOTAError.uuid).forEach {
            addCharacteristic(BluetoothGattCharacteristic(it, BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE)
                .apply { addDescriptor(BluetoothGattDescriptor(SimulatedBleHeadset.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE)) })
        }
    }

    fun attach(): TaOtaPeer = apply { attached[address] = this }

    fun detach() {
        attached.remove(address)
        peer.shutdownNow()
    }

    internal fun onGattCreated(gatt: BluetoothGatt, callback: BluetoothGattCallback) {
        this.gatt = gatt
        this.callback = callback
    }

    internal fun read(characteristic: BluetoothGattCharacteristic): Boolean {
        if (characteristic.uuid != TAPropertyType.OtaRead.uuid) return false
        peer.execute {
            val value = report(11)
            characteristic.value = value
            callback?.onCharacteristicRead(gatt!!, characteristic, value, BluetoothGatt.GATT_SUCCESS)
        }
        return true
    }

    internal fun write(characteristic: BluetoothGattCharacteristic): Boolean {
        if (characteristic.uuid != TAPropertyType.OtaWrite.uuid) return false
        val value = characteristic.value?.copyOf() ?: return false
        peer.execute {
            callback?.onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS)
            take(value)
        }
        return true
    }

    internal fun writeDescriptor(descriptor: BluetoothGattDescriptor): Boolean {
        val value = descriptor.value?.copyOf() ?: return false
        peer.execute {
            if (value.any { it.toInt() != 0 }) subscribed.add(descriptor.characteristic.uuid) else subscribed.remove(descriptor.characteristic.uuid)
            callback?.onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS)
        }
        return true
    }

    private fun take(value: ByteArray) {
        when (value[0].toInt()) {
            1 -> {
                if (value.size < 10) return answer(0)
                pendingVersion = value.copyOfRange(2, 6)
                expected = u(value, 7, 3)
                image.reset()
                taken = 0
                state = 1
                answer(1)
                notify(report(8))
            }
            2 -> {
                val length = value[1].toInt() and 0xFF
                if (state != 2 && state != 1 || value.size != length + 4) return answer(0)
                val payload = value.copyOfRange(2, 2 + length)
                if (corruptNextData) {
                    corruptNextData = false
                    payload[0] = (payload[0].toInt() xor 1).toByte()
                }
                if (payload.sumOf { it.toInt() and 0xFF } and 0xFFFF != u(value, 2 + length, 2)) {
                    resendRequests++
                    return answer(0)
                }
                image.write(payload)
                state = 2
                taken++
                answer(1)
                when {
                    image.size() >= expected -> downloaded()
                    taken % 5 == 0 -> notify(report(8))
                }
            }
            3 -> if (state == 4) activate()
        }
    }

    private fun downloaded() {
        state = 3
        notify(report(8))
        val bytes = image.toByteArray()
        var position = 0
        mcuSize = 0
        while (position + 12 <= bytes.size) {
            val size = u(bytes, position + 8, 4)
            if (String(bytes, position, 3) == "MCU") mcuSize += size
            position += 12 + size
        }
        state = if (position == bytes.size && bytes.size == expected) 4 else 0xFF
        notify(if (state == 4) report(8) else byteArrayOf(0xFF.toByte(), 1, 0, 0, 0, 0, 0, 0))
    }

    private fun activate() {
        state = 5
        notify(report(8))
        for ((next, done) in listOf(6 to 0, 7 to mcuSize / 2, 7 to mcuSize, 8 to mcuSize)) {
            state = next
            notify(report(11, done))
        }
        version = pendingVersion
    }

    /** [state, position u24, version x4] and, at 11 bytes, the MCU size u24. */
    private fun report(size: Int, position: Int = image.size()): ByteArray {
        val report = byteArrayOf(state.toByte()) + int24(if (state == 0) 0 else position) + pendingVersion + int24(mcuSize)
        return report.copyOf(size)
    }

    private fun answer(code: Int) = notify(byteArrayOf(code.toByte()), TAPropertyType.WriteOTAError.uuid)

    private fun notify(value: ByteArray, uuid: UUID = TAPropertyType.OtaWrite.uuid) {
        if (uuid !in subscribed) return
        val characteristic = service.getCharacteristic(uuid)
        characteristic.value = value
        callback?.onCharacteristicChanged(gatt!!, characteristic, value)
    }

    private fun int24(value: Int) = byteArrayOf((value shr 16).toByte(), (value shr 8).toByte(), value.toByte())

    private fun u(bytes: ByteArray, offset: Int, count: Int) =
        (0 until count).fold(0) { acc, i -> (acc shl 8) or (bytes[offset + i].toInt() and 0xFF) }
}
