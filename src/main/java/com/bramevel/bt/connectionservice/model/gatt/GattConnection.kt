/*
 * Manages one Bluetooth LE GATT link and serializes its operations, because the platform allows
 * only one outstanding GATT request at a time. connect() opens the link, and the callback starts
 * service discovery once connected. cacheServices then maps every characteristic by UUID and only
 * after that publishes CONNECTED. The *ByUuid and toggleNotification calls check that state and
 * push GattRequest objects into RequestQueue, which issues one at a time and records it in
 * currentRequest. Each completion callback goes through onOperationComplete, which either starts
 * the next request or retries the failed one, while read values, notified values and connection
 * state leave through subjects.
 */
package com.bramevel.bt.connectionservice.model.gatt

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import request.GattRequest
import java.util.LinkedList
import java.util.Queue
import java.util.UUID

/**
 * Tail that otaUuid appends to a four-character header to form a full 128-bit UUID.
 */
const val OTA_UUID_SUFFIX = "-d102-11e1-9b23-00025b00a5a5"

/**
 * Bluetooth base UUID tail, so gattUuid("2902") yields 00002902-0000-1000-8000-00805f9b34fb.
 */
const val BASE_UUID_SUFFIX = "-0000-1000-8000-00805f9b34fb"

/**
 * Caps how often a request is issued: processNext counts each issue in attempts, and enqueue
 * refuses a request once it reaches this. A failing request therefore runs at most twice: attempts
 * goes 0→1, it is retried, goes 1→2, and is then dropped.
 */
private const val MAX_ATTEMPTS = 2

/**
 * Pause after a notification-enable request before the queue moves on, because that local call
 * gets no GATT callback.
 */
private const val RETRY_DELAY_MS = 500L

/**
 * Client characteristic configuration descriptor, written by buildCccdRequest to switch
 * notifications on or off.
 */
private val CCC_UUID: UUID =
    GattConnection.gattUuid("2902")

fun getCccUuid(): UUID {
    return CCC_UUID
}

class GattConnection(private val context: Context) {

    /**
     * Filled by cacheServices after discovery and used by the *ByUuid methods; the same
     * characteristic objects are mutated (value, writeType) when writing.
     */
    private val characteristics = ArrayMap<UUID, BluetoothGattCharacteristic>()
    private val queue = RequestQueue()
    private var gatt: BluetoothGatt? = null
    /**
     * Request last issued by RequestQueue.processNext; the callbacks read it to decide whether to
     * advance or retry.
     */
    private var currentRequest: GattRequest? = null

    /**
     * A behaviour subject keeps the latest state, so the public methods can read .value
     * synchronously as the gate for queueing, and new subscribers get the current state at once.
     */
    private val connectionState: BehaviorSubject<BLEDevice.ConnectionState> = BehaviorSubject.create()
    /**
     * Falls back to the main looper when the constructing thread has no looper, so the delayed
     * scheduleNext always has a thread to run on.
     */
    private val handler: Handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    /**
     * Publish subjects replay nothing, so a subscriber only sees values emitted after it
     * subscribes.
     */
    private val readSubject: PublishSubject<BluetoothGattCharacteristic> = PublishSubject.create()
    private val changedSubject: PublishSubject<BluetoothGattCharacteristic> = PublishSubject.create()

    fun clearQueue() {
        queue.clear()
    }

    fun connect(device: BluetoothDevice?, autoConnect: Boolean) {
        // CONNECTING is emitted even when device is null; in that case no link is opened and gatt
        // keeps its old value.
        connectionState.onNext(BLEDevice.ConnectionState.CONNECTING)

        device?.let {
            // The handle is stored here because the connection callback calls discoverServices on
            // this field, not on its own parameter.
            gatt?.close()
            gatt = it.connectGatt(context, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE)
        }
    }

    fun disconnect() {
        // Does nothing when no link exists. The field is cleared first, so the STATE_DISCONNECTED
        // callback, which emits only while the field is set, does not send a second DISCONNECTED
        // after the one sent here.
        gatt?.let { gatt ->
            this.gatt = null
            gatt.disconnect()
            gatt.close()

            queue.clear()
            connectionState.onNext(BLEDevice.ConnectionState.DISCONNECTED)
        }
    }

    /**
     * Returns the internal map itself, so changes made through it affect lookups here.
     */
    fun getCharacteristics() = characteristics

    fun getChangedObservable(): Observable<BluetoothGattCharacteristic> {
        return changedSubject
    }

    fun getConnectionStateObservable(): Observable<BLEDevice.ConnectionState> {
        return connectionState
    }

    fun getReadObservable(): Observable<BluetoothGattCharacteristic> {
        return readSubject
    }

    /**
     * These direct GATT calls skip the queue and the connection-state check. They return false
     * when there is no link, and the queue uses them to issue its requests.
     */
    fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
        return gatt?.readCharacteristic(characteristic) ?: false
    }

    fun readDescriptor(descriptor: BluetoothGattDescriptor): Boolean {
        return gatt?.readDescriptor(descriptor) ?: false
    }

    fun enableNotifications(
        characteristic: BluetoothGattCharacteristic
    ): Boolean {
        return gatt?.setCharacteristicNotification(characteristic, true) ?: false
    }

    /**
     * While CONNECTED, queues two requests in order: the local notification enable, then the
     * descriptor write carrying the enable or disable value.
     */
    fun toggleNotification(
        characteristic: BluetoothGattCharacteristic,
        shouldRegister: Boolean
    ): Boolean {
        return when (connectionState.value) {
            BLEDevice.ConnectionState.CONNECTED -> {
                enqueueNotification(characteristic, shouldRegister)
                true
            }

            else -> false
        }
    }

    /**
     * A true result means the read was queued, not completed; the value arrives later on the read
     * observable. The result is false when not CONNECTED or when the characteristic lacks
     * PROPERTY_READ.
     */
    fun readByUuid(uuid: UUID): Boolean {
        return when (connectionState.value) {
            BLEDevice.ConnectionState.CONNECTED -> {
                val characteristic = characteristics[uuid]
                characteristic?.let {
                    // Infix and binds tighter than <=, so this tests the masked property bit.
                    if (it.properties and BluetoothGattCharacteristic.PROPERTY_READ <= 0) {
                        return false
                    }

                    queue.enqueue(GattRequest.read(it))
                }
                true
            }

            else -> false
        }
    }

    /**
     * Same gating as readByUuid, but requires PROPERTY_WRITE and queues a write with response
     * carrying data.
     */
    fun writeByUuid(uuid: UUID, data: ByteArray): Boolean {
        return when (connectionState.value) {
            BLEDevice.ConnectionState.CONNECTED -> {
                val characteristic = characteristics[uuid]
                characteristic?.let {
                    if (it.properties and BluetoothGattCharacteristic.PROPERTY_WRITE <= 0) {
                        return false
                    }
                    queue.enqueue(GattRequest.write(it, data))
                }
                true
            }

            else -> false
        }
    }

    /**
     * Requires PROPERTY_WRITE_NO_RESPONSE and queues a request of type 3, so no write response is
     * awaited.
     */
    fun writeWithoutResponseByUuid(uuid: UUID, data: ByteArray): Boolean {
        return when (connectionState.value) {
            BLEDevice.ConnectionState.CONNECTED -> {
                val characteristic = characteristics[uuid]
                characteristic?.let {
                    if (it.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE <= 0) {
                        return false
                    }
                    queue.enqueue(GattRequest.writeWithoutResponse(it, data))
                }
                true
            }

            else -> false
        }
    }

    fun writeCharacteristic(
        characteristic: BluetoothGattCharacteristic,
        withResponse: Boolean
    ): Boolean {
        return gatt?.let { gatt ->
            characteristic.writeType = when {
                withResponse -> BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                else -> BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            }

            gatt.writeCharacteristic(characteristic)
        } ?: false
    }

    fun writeDescriptor(descriptor: BluetoothGattDescriptor): Boolean {
        return gatt?.writeDescriptor(descriptor) ?: false
    }

    /**
     * Puts the request back at the tail if it still has attempts left, then starts the next one.
     * With pending [A, B] and A failing, B runs before A's second try.
     */
    private fun retryRequest(request: GattRequest) {
        if (request.attempts < MAX_ATTEMPTS) {
            queue.enqueue(request)
        }

        queue.processNext()
    }

    private fun buildCccdRequest(
        shouldRegister: Boolean,
        characteristic: BluetoothGattCharacteristic
    ): GattRequest {
        val value = when {
            shouldRegister -> BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            else -> BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
        }

        // Looks up the CCC descriptor on the characteristic; the value chosen above travels in the
        // request for the write.
        val descriptor = characteristic.getDescriptor(getCccUuid())
        return GattRequest.descriptorWrite(descriptor, value)
    }

    private fun cacheServices(
        gatt: BluetoothGatt?,
        status: Int
    ) {
        when (status) {
            BluetoothGatt.GATT_SUCCESS ->
                gatt?.let {
                    // A UUID found in several services keeps the characteristic seen last.
                    for (service: BluetoothGattService in gatt.services) {
                        for (characteristic: BluetoothGattCharacteristic in service.characteristics) {
                            characteristics[characteristic.uuid] =
                                characteristic
                        }
                    }

                    // CONNECTED is published only after the map is filled, so queued lookups by
                    // UUID find their characteristics.
                    connectionState.onNext(BLEDevice.ConnectionState.CONNECTED)
                }

            else -> {
                // A failed discovery tears the link down.
                if (this.gatt != null) {
                    disconnect()
                } else {
                    connectionState.onNext(BLEDevice.ConnectionState.DISCONNECTED)
                }
            }
        }
    }

    private fun enqueueNotification(
        characteristic: BluetoothGattCharacteristic,
        shouldRegister: Boolean
    ) {
        queue.enqueue(GattRequest.notification(characteristic))
        queue.enqueue(buildCccdRequest(shouldRegister, characteristic))
    }

    /**
     * On success, the queue advances only when the current request's type matches the kind of
     * operation the callback reports. A failure status sends the request through retryRequest.
     */
    private fun onOperationComplete(status: Int, request: GattRequest, expectedType: Int) {
        when (status) {
            BluetoothGatt.GATT_SUCCESS -> {
                if (request.type == expectedType) {
                    queue.processNext()
                }
            }
            else -> retryRequest(request)
        }
    }

    private val gattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)

            when (newState) {
                // Discovery starts on connect, and CONNECTED follows later from
                // onServicesDiscovered via cacheServices.
                BluetoothProfile.STATE_CONNECTED -> this@GattConnection.gatt?.discoverServices()
                BluetoothProfile.STATE_DISCONNECTED -> {
                    // A null field means disconnect() already ran and emitted DISCONNECTED itself.
                    if (this@GattConnection.gatt != null) {
                        queue.clear()
                        connectionState.onNext(BLEDevice.ConnectionState.DISCONNECTED)
                    }
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)
            cacheServices(gatt, status)
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            super.onCharacteristicRead(gatt, characteristic, status)

            characteristic?.let { char ->
                currentRequest?.let { request ->
                    // 1: characteristic read request
                    onOperationComplete(status, request, 1)
                    // The value is published whatever the status, but only while a request is
                    // current, and only after the queue has been advanced or retried.
                    readSubject.onNext(char)
                }
            }
        }

        override fun onDescriptorRead(
            gatt: BluetoothGatt?,
            descriptor: BluetoothGattDescriptor?,
            status: Int
        ) {
            super.onDescriptorRead(gatt, descriptor, status)
            // 4: descriptor read request
            currentRequest?.let { onOperationComplete(status, it, 4) }
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            super.onCharacteristicChanged(gatt, characteristic)
            // Notifications skip the queue and go straight to subscribers.
            characteristic?.let { changedSubject.onNext(it) }
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            characteristic?.let { _ ->
                currentRequest?.let { request ->
                    // 2: write with response, 3: write without response
                    if (request.type == 2 || request.type == 3) {
                        // Write completions that arrive while another request type is current
                        // leave the queue untouched.
                        onOperationComplete(status, request, request.type)
                    }
                }
            }
        }

        override fun onDescriptorWrite(
            gatt: BluetoothGatt?,
            descriptor: BluetoothGattDescriptor?,
            status: Int
        ) {
            super.onDescriptorWrite(gatt, descriptor, status)
            descriptor?.let { _ ->
                // 5: descriptor write request
                currentRequest?.let { onOperationComplete(status, it, 5) }
            }
        }
    }

    /**
     * Runs queued GattRequest objects one at a time. processing stays true from the start of one
     * issue until the queue is found empty or cleared, so enqueue only starts work when idle.
     */
    private inner class RequestQueue {
        private val pendingRequests: Queue<GattRequest> = LinkedList()
        private var processing = false

        @Synchronized
        fun enqueue(request: GattRequest) {
            // A request whose attempts already reached MAX_ATTEMPTS is dropped without notice, yet
            // an idle queue is still started.
            if (request.attempts < MAX_ATTEMPTS) {
                pendingRequests.add(request)
            }

            when {
                !processing -> processNext()
            }
        }

        @Synchronized
        fun processNext() {
            if (!canProcess()) {
                return
            }

            // canProcess has just ensured the queue is non-empty, so remove() does not throw.
            val request: GattRequest = pendingRequests.remove()
            currentRequest = request
            // attempts counts issues, so a request's first run takes it from 0 to 1.
            request.attempts++

            when (request.type) {
                // enable notification, then continue after a fixed delay
                0 -> {
                    // setCharacteristicNotification only changes local state and produces no
                    // callback, so the queue moves on through the delayed scheduleNext rather than
                    // through onOperationComplete; a failed enable moves on through retryRequest.
                    request.characteristic?.let {
                        if (!enableNotifications(it)) {
                            retryRequest(request)
                            return
                        }
                    }

                    scheduleNext()
                }

                // characteristic read
                1 -> {
                    val characteristic = request.characteristic ?: return
                    if (!readCharacteristic(characteristic)) {
                        retryRequest(request)
                    }
                }

                // characteristic write with response
                2 -> {
                    val characteristic = request.characteristic ?: return
                    // The payload is set on the characteristic just before the write, because
                    // writeCharacteristic sends the characteristic's current value.
                    request.value?.let { characteristic.value = it }
                    if (!writeCharacteristic(characteristic, true)) {
                        retryRequest(request)
                    }
                }

                // characteristic write without response
                3 -> {
                    val characteristic = request.characteristic ?: return
                    request.value?.let { characteristic.value = it }
                    if (!writeCharacteristic(characteristic, false)) {
                        retryRequest(request)
                    }
                }

                // descriptor read
                4 -> {
                    val descriptor = request.descriptor ?: return
                    if (!readDescriptor(descriptor)) {
                        retryRequest(request)
                    }
                }

                // descriptor write
                5 -> {
                    val descriptor = request.descriptor ?: return
                    request.value?.let { descriptor.value = it }
                    if (!writeDescriptor(descriptor)) {
                        retryRequest(request)
                    }
                }
            }
        }

        /**
         * Resets processing so the next enqueue starts work at once.
         */
        @Synchronized
        fun clear() {
            pendingRequests.clear()
            processing = false
        }

        /**
         * Sets processing first, then returns true only when work is pending and the state is
         * CONNECTED. Pending work found while not CONNECTED is all discarded, and an empty queue
         * marks the runner idle.
         */
        private fun canProcess(): Boolean {
            processing = true
            when {
                pendingRequests.size > 0 -> {
                    when {
                        connectionState.value == BLEDevice.ConnectionState.CONNECTED -> return true
                        else -> clear()
                    }
                }

                else -> processing = false
            }

            return false
        }

        private fun scheduleNext() {
            // Runs on the handler's looper after RETRY_DELAY_MS, 500 ms.
            handler.postDelayed({ processNext() }, RETRY_DELAY_MS)
        }
    }

    /**
     * Callback pair for a characteristic that was notified and one that was written.
     */
    interface CharacteristicListener {
        fun onCharacteristicNotified(characteristic: BluetoothGattCharacteristic)
        fun onCharacteristicWritten(characteristic: BluetoothGattCharacteristic)
    }

    /**
     * Every member has a default, so implementers override only what they need; the stream getters
     * return null when not overridden.
     */
    interface DataSource<T> {
        fun setLoading(loading: Boolean) {}

        fun refresh() {}

        fun update(data: T) {}

        fun getLoadStream(): Observable<T>? = null

        fun getErrorStream(): Observable<T>? = null
    }

    /**
     * Both builders pad a four-character header with "0000" and a fixed tail, so otaUuid("1234")
     * gives 00001234 followed by OTA_UUID_SUFFIX.
     */
    companion object UuidFactory {
        fun otaUuid(header: String): UUID = UUID.fromString("0000$header$OTA_UUID_SUFFIX")

        fun gattUuid(header: String): UUID = UUID.fromString("0000$header$BASE_UUID_SUFFIX")
    }
}
