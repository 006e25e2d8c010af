/*
 * Stands in for the headset on the BLE side: a GATT peer with the vendor service (0xFCCD), Generic
 * Attribute (0x1801), Device Information (0x180A), Battery (0x180F, one level per earbud and the
 * case, told apart by their 0x2904 descriptors) and the GAIA service. It holds each setting as the
 * bytes the headset would store, answers reads from that state, takes writes into it, notifies
 * subscribed characteristics (the button configuration also on subscription), and runs the
 * historic solar data exchange. Every answer reaches the
 * app's BluetoothGattCallback on the peer's own thread, as a real stack's binder thread would.
 * It advertises on the main looper with the vendor manufacturer data (type, colour, 6 id bytes,
 * pairing flag) to the running LE scans.
 * Attached to BluetoothGatt through ShadowHeadsetGatt.
 */
package host.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import org.robolectric.Shadows
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class SimulatedBleHeadset(
    val address: String,
    val typeValue: Int,
    val color: Int,
    val idBytes: ByteArray,
    var name: String,
    var pairingMode: Boolean = true,
    batteries: Int = 3,
) {
    companion object {
        private val attached = ConcurrentHashMap<String, SimulatedBleHeadset>()

        fun forAddress(address: String): SimulatedBleHeadset? = attached[address]

        /** The headset whose classic side (a GaiaPeer) is at this address: its id bytes. */
        fun forClassicAddress(address: String): SimulatedBleHeadset? =
            attached.values.firstOrNull { it.idBytes.joinToString(":") { byte -> "%02X".format(byte) } == address }

        fun bluetooth(short: String): UUID = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")
        fun vendor(short: String): UUID = UUID.fromString("0000$short-1337-1dea-feed-c0ffee70c0de")

        val CCCD: UUID = bluetooth("2902")
        val PRESENTATION_FORMAT: UUID = bluetooth("2904")
        val BATTERY_LEVEL: UUID = bluetooth("2a19")

        const val RIGHT = 14
        const val LEFT = 13
        const val CASE = 6
        private const val MANUFACTURER_ID = 0x5A06
    }

    private val peer = Executors.newSingleThreadScheduledExecutor { Thread(it, "simulated-ble-headset").apply { isDaemon = true } }
    private var gatt: BluetoothGatt? = null
    private var callback: BluetoothGattCallback? = null
    private val state = ConcurrentHashMap<UUID, ByteArray>()
    private val batteryLevels = ConcurrentHashMap<Int, Int>()
    private val subscribed = ConcurrentHashMap.newKeySet<BluetoothGattCharacteristic>()
    private val batteryCharacteristics = mutableMapOf<Int, BluetoothGattCharacteristic>()

    /** Every value written by the app, in order (uuid, bytes). */
    val writes = java.util.Collections.synchronizedList(mutableListOf<Pair<UUID, ByteArray>>())
    var connected = false
        private set

    /** Historic solar series the headset answers with, per type byte (1 gain, 2 drain, 3 battery). */
    val historicSamples = mutableMapOf(1 to listOf(120, 340, 0x8000 or 55), 2 to listOf(80, 90), 3 to listOf(70))

    val services: List<BluetoothGattService>

    init {
        val vendorService = BluetoothGattService(bluetooth("fccd"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val vendorIds = listOf(
            "0001", "0003", "0004", "0007", "0009", "000a", "000b", "000c", "000d", "000e", "000f", "0013",
            "0014", "0017", "0018", "0019", "001a", "001b", "001c", "001d", "001e", "001f", "0022", "0023",
            "0025", "0026", "0027", "0028",
        )
        vendorIds.forEach { vendorService.addCharacteristic(characteristic(vendor(it), 0, true)) }

        val generic = BluetoothGattService(bluetooth("1801"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        generic.addCharacteristic(BluetoothGattCharacteristic(bluetooth("2a05"), BluetoothGattCharacteristic.PROPERTY_INDICATE, 0)
            .apply { addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE)) })

        val info = BluetoothGattService(bluetooth("180a"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        listOf("2a29", "2a24", "2a25", "2a26", "2a27").forEach {
            info.addCharacteristic(BluetoothGattCharacteristic(bluetooth(it), BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ))
        }

        val battery = BluetoothGattService(bluetooth("180f"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        listOf(RIGHT, LEFT, CASE).take(batteries).forEachIndexed { index, part ->
            val level = characteristic(BATTERY_LEVEL, index + 1, false)
            // Presentation format: format, exponent, unit (2), namespace, description (2); byte 5 = part.
            level.addDescriptor(BluetoothGattDescriptor(PRESENTATION_FORMAT, BluetoothGattDescriptor.PERMISSION_READ)
                .apply { value = byteArrayOf(4, 0, 0xAD.toByte(), 0x27, 1, part.toByte(), 0) })
            battery.addCharacteristic(level)
            batteryCharacteristics[part] = level
        }

        val gaia = BluetoothGattService(UUID.fromString("00001100-d102-11e1-9b23-00025b00a5a5"), BluetoothGattService.SERVICE_TYPE_PRIMARY)

        services = listOf(vendorService, generic, info, battery, gaia)

        // Factory state of the headset.
        set("2a29", "Bramevel".toByteArray()); set("2a24", "Z.N.E. 01"); set("2a25", "SN-0042"); set("2a26", "1.4.2"); set("2a27", "HW-3")
        batteryLevels[RIGHT] = 80; batteryLevels[LEFT] = 75; batteryLevels[CASE] = 60
        state[BATTERY_LEVEL] = byteArrayOf(80)
        state[vendor("0001")] = byteArrayOf(if (pairingMode) 1 else 0)
        state[vendor("0004")] = byteArrayOf(30)
        state[vendor("0007")] = byteArrayOf(64)
        state[vendor("000b")] = byteArrayOf(0x05, 0x01)
        // Button configuration, scheme 2 (FF, button count, action count), a record per earbud: its id, then
        // single, double and triple tap (the standard preset) and the long press (left volume down, right up).
        state[vendor("000d")] = byteArrayOf(0xFF.toByte(), 2, 4, 0, 12, 13, 14, 11, 1, 12, 13, 14, 10)
        state[vendor("000f")] = byteArrayOf(5, 5, 5, 5, 5)
        state[vendor("0013")] = byteArrayOf(1)
        state[vendor("0014")] = byteArrayOf(0)
        state[vendor("0017")] = byteArrayOf(0, 1, 2)
        state[vendor("0018")] = byteArrayOf(6, 4, 5, 6, 7)
        state[vendor("0019")] = byteArrayOf(3)
        state[vendor("001a")] = byteArrayOf(7)
        state[vendor("001d")] = byteArrayOf(1, 80, 2, 0, -5, 40, 1)
        state[vendor("0022")] = byteArrayOf(0, -2, 0x01, 0x2C, -1, 0x00, 0x64)
        state[vendor("0027")] = byteArrayOf(0x0E)
        state[vendor("0028")] = byteArrayOf(1, 2, 4)
    }

    private fun set(short: String, value: String) = set(short, value.toByteArray())
    private fun set(short: String, value: ByteArray) { state[bluetooth(short)] = value }

    private fun characteristic(uuid: UUID, instance: Int, writable: Boolean) =
        BluetoothGattCharacteristic(
            uuid, instance,
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_NOTIFY or
                (if (writable) BluetoothGattCharacteristic.PROPERTY_WRITE else 0),
            BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE,
        ).apply { addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE)) }

    /** Makes the headset reachable at its address (scan and GATT). */
    fun attach(): SimulatedBleHeadset = apply { attached[address] = this }

    fun detach() {
        attached.remove(address)
        advertiser.removeCallbacks(advertisement)
        peer.shutdownNow()
    }

    private val advertiser = Handler(Looper.getMainLooper())
    private val advertisement = object : Runnable {
        override fun run() {
            advertiseOnce()
            advertiser.postDelayed(this, 100)
        }
    }

    /** Advertises every 100 ms on the main looper, to each running scan whose filters match, as the stack reports them. */
    fun startAdvertising() {
        advertiser.removeCallbacks(advertisement)
        advertiser.post(advertisement)
    }

    private fun advertiseOnce() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val scanner = adapter.bluetoothLeScanner ?: return
        val result = scanResult(adapter.getRemoteDevice(address))
        Shadows.shadowOf(scanner).activeScans
            .filter { scan -> scan.scanFilters().isEmpty() || scan.scanFilters().any { it.matches(result) } }
            .forEach { it.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    /**
     * The scan result the headset's advertisement gives: name and manufacturer data [type, colour,
     * id×6, flag]; older firmware (vendorData false) advertises its name alone.
     */
    fun scanResult(device: BluetoothDevice, vendorData: Boolean = true): ScanResult {
        val payload = byteArrayOf(typeValue.toByte(), color.toByte()) + idBytes + byteArrayOf(if (pairingMode) 1 else 0)
        val nameBytes = name.toByteArray()
        val record = byteArrayOf(2, 0x01, 0x06) +
            byteArrayOf((nameBytes.size + 1).toByte(), 0x09) + nameBytes +
            if (!vendorData) byteArrayOf() else byteArrayOf((payload.size + 3).toByte(), 0xFF.toByte(), (MANUFACTURER_ID and 0xFF).toByte(), (MANUFACTURER_ID shr 8).toByte()) + payload
        // The stack learns the remote name from the advertisement.
        Shadows.shadowOf(device).setName(name)
        return ScanResult(device, ScanRecord.parseFromBytes(record), -50, System.nanoTime())
    }

    fun batteryLevel(part: Int): Int = batteryLevels[part] ?: 0

    fun value(uuid: UUID): ByteArray? = state[uuid]

    /** The headset changes a value on its own (button press, song change, ...) and notifies it if subscribed. */
    fun change(uuid: UUID, value: ByteArray) {
        state[uuid] = value
        services.flatMap { it.characteristics }.filter { it.uuid == uuid }.forEach { notifyIfSubscribed(it, value) }
    }

    fun changeBattery(part: Int, level: Int) {
        batteryLevels[part] = level
        batteryCharacteristics[part]?.let { notifyIfSubscribed(it, byteArrayOf(level.toByte())) }
    }

    /** The link drops without the app asking. */
    fun dropLink() = peer.execute {
        connected = false
        subscribed.clear()
        callback?.onConnectionStateChange(gatt, 0x08, BluetoothProfile.STATE_DISCONNECTED)
    }

    /** The headset restarts into new firmware: a link up drops, and Device Information reports the version. */
    fun restart(version: String) {
        set("2a26", version)
        if (connected) dropLink()
    }

    fun isSubscribed(uuid: UUID) = subscribed.any { it.uuid == uuid }

    // --- Requests from the app's BluetoothGatt (through ShadowHeadsetGatt) ---

    internal fun onGattCreated(gatt: BluetoothGatt, callback: BluetoothGattCallback) {
        this.gatt = gatt
        this.callback = callback
        peer.schedule({
            connected = true
            callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        }, 30, TimeUnit.MILLISECONDS)
    }

    internal fun requestMtu(mtu: Int) = answer { callback?.onMtuChanged(gatt, minOf(mtu, 185), BluetoothGatt.GATT_SUCCESS) }

    internal fun discoverServices() = answer { callback?.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS) }

    internal fun disconnect() = answer {
        connected = false
        subscribed.clear()
        callback?.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
    }

    internal fun read(characteristic: BluetoothGattCharacteristic): Boolean {
        if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_READ == 0) return false
        val value = valueFor(characteristic)
        return answer {
            characteristic.value = value
            callback?.onCharacteristicRead(gatt, characteristic, if (value != null) BluetoothGatt.GATT_SUCCESS else BluetoothGatt.GATT_READ_NOT_PERMITTED)
        }
    }

    internal fun write(characteristic: BluetoothGattCharacteristic): Boolean {
        if (characteristic.properties and (BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) return false
        val value = characteristic.value?.copyOf() ?: return false
        return answer {
            writes.add(characteristic.uuid to value)
            callback?.onCharacteristicWrite(gatt, characteristic, takeWrite(characteristic, value))
        }
    }

    internal fun readDescriptor(descriptor: BluetoothGattDescriptor): Boolean = answer {
        callback?.onDescriptorRead(gatt, descriptor, BluetoothGatt.GATT_SUCCESS)
    }

    internal fun writeDescriptor(descriptor: BluetoothGattDescriptor): Boolean {
        val value = descriptor.value?.copyOf() ?: return false
        return answer {
            if (descriptor.uuid == CCCD) {
                if (value.any { it.toInt() != 0 }) subscribed.add(descriptor.characteristic) else subscribed.remove(descriptor.characteristic)
                // The headset reports its button configuration to each new subscription.
                if (descriptor.characteristic.uuid == vendor("000d")) state[vendor("000d")]?.let { notifyIfSubscribed(descriptor.characteristic, it) }
            }
            callback?.onDescriptorWrite(gatt, descriptor, if (value.size == 2) BluetoothGatt.GATT_SUCCESS else BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH)
        }
    }

    private fun answer(block: () -> Unit): Boolean {
        if (!connected && gatt == null) return false
        peer.execute(block)
        return true
    }

    private fun valueFor(characteristic: BluetoothGattCharacteristic): ByteArray? =
        if (characteristic.uuid == BATTERY_LEVEL && characteristic.service.uuid == bluetooth("180f")) {
            batteryCharacteristics.entries.firstOrNull { it.value === characteristic }
                ?.let { byteArrayOf(batteryLevel(it.key).toByte()) }
        } else {
            state[characteristic.uuid]?.copyOf() ?: byteArrayOf()
        }

    /** Applies a write to the headset's state; returns the ATT status. */
    private fun takeWrite(characteristic: BluetoothGattCharacteristic, value: ByteArray): Int {
        val uuid = characteristic.uuid
        when (uuid) {
            vendor("0003") -> name = String(value)
            vendor("0017") -> {
                // [op, step] activates a step; [op, step, preset] puts a preset on a step. Three-step
                // layout: [active, preset of step 2, preset of step 3] (step 1 is FLAT); the layout
                // marked FF: [FF, step count, active, preset table, flags, preset of each step...].
                val current = state[uuid] ?: byteArrayOf(0, 1, 2)
                val marked = current[0] == 0xFF.toByte()
                when {
                    marked && value.size == 2 && value[0].toInt() == 1 && value[1] < current[1] -> current[2] = value[1]
                    marked && value.size == 3 && value[0].toInt() == 2 && value[1] < current[1] -> current[5 + value[1]] = value[2]
                    marked -> return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH
                    value.size == 2 && value[0].toInt() == 1 -> current[0] = value[1]
                    value.size == 3 && value[0].toInt() == 2 && value[1] in 1..2 -> current[value[1].toInt()] = value[2]
                    else -> return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH
                }
                state[uuid] = current
                notifyIfSubscribed(characteristic, current)
                return BluetoothGatt.GATT_SUCCESS
            }
            vendor("0023") -> {
                if (value.size != 1) return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH
                sendHistoricData(characteristic, value[0].toInt())
                return BluetoothGatt.GATT_SUCCESS
            }
            else -> Unit
        }
        state[uuid] = value
        notifyIfSubscribed(characteristic, value)
        return BluetoothGatt.GATT_SUCCESS
    }

    /** 01 + config (00, exp, time offset u16, exp, time delta u16... as 7 bytes), 02 + samples (u16 BE), 00 = end. */
    private fun sendHistoricData(characteristic: BluetoothGattCharacteristic, type: Int) {
        val samples = historicSamples[type] ?: emptyList()
        notifyIfSubscribed(characteristic, byteArrayOf(1, 0, 0, 60, 0, 0, 15, -1))
        val sampleBytes = samples.flatMap { listOf((it shr 8).toByte(), it.toByte()) }.toByteArray()
        notifyIfSubscribed(characteristic, byteArrayOf(2) + sampleBytes)
        notifyIfSubscribed(characteristic, byteArrayOf(0))
    }

    private fun notifyIfSubscribed(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        if (characteristic !in subscribed) return
        val copy = value.copyOf()
        peer.execute {
            characteristic.value = copy
            callback?.onCharacteristicChanged(gatt, characteristic)
        }
    }
}
