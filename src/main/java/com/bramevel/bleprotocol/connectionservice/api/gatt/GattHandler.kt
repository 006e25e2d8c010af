/*
 * Drives one Android BLE GATT connection: it connects, discovers services, collects the
 * characteristics the app uses, and runs every read, write and subscription through one serial
 * request queue. connect() starts the sequence, and gattCallback moves it forward through MTU
 * negotiation, service discovery and, when asked for, a Service Changed pass. It publishes
 * progress on a BehaviorSubject of ConnectionState, which later steps also read as a gate. Queue
 * work runs on a single-thread executor, and each GATT callback advances the queue through
 * completeRequest(). BatteryTracker holds back CONNECTED_SERVICES_DISCOVERED until every
 * battery-level characteristic has been identified.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.util.ArrayMap
import battery.BatteryService
import com.bramevel.bleprotocol.connectionservice.api.BleSessionHolder
import com.bramevel.bleprotocol.connectionservice.api.runGuarded
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice.ConnectionState
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import servicechanged.ServiceChangedWrapper
import timber.log.Timber
import java.util.Queue
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Holds the mutable state of one connection at a time; connect() replaces the previous
 * BluetoothGatt instead of keeping several.
 */
class GattHandler {

    companion object {
        /**
         * Puts a 4-hex-digit short id into the Bluetooth base UUID, so standardUuid("180f") gives
         * 0000180f-0000-1000-8000-00805f9b34fb; header must make the result a valid UUID string,
         * or fromString throws IllegalArgumentException.
         */
        fun standardUuid(header: String): UUID {
            return UUID.fromString("0000" + header + "-0000-1000-8000-00805f9b34fb")
        }

        /**
         * Puts the same 4-hex-digit header into a fixed vendor base instead of the Bluetooth one.
         */
        fun zoundUuid(header: String): UUID {
            return UUID.fromString("0000" + header + "-1337-1dea-feed-c0ffee70c0de")
        }

        /**
         * Builds the UUID family used by the GAIA_OTA service from a 4-hex-digit header.
         */
        fun otaUuid(header: String): UUID {
            return UUID.fromString("0000" + header + "-d102-11e1-9b23-00025b00a5a5")
        }
    }

    /**
     * Acts as the whitelist for isSupportedService(); only services listed here have their
     * characteristics copied into discoveredCharacteristics.
     */
    enum class SupportedServices(val uuid: UUID) {
        LEGACY_ZOUND(standardUuid("aa00")),
        ZOUND(standardUuid("fccd")),
        GENERIC_ATTRIBUTE(standardUuid("1801")),
        DEVICE_INFO(standardUuid("180a")),
        BATTERY_SERVICE(standardUuid("180f")),
        GAIA_OTA(otaUuid("1100"))
    }

    /**
     * Collects battery-level characteristics during discovery and decides when discovery counts as
     * finished.
     */
    private val batteryTracker = BatteryTracker()

    /**
     * Set by BatteryTracker to the two- or three-entry list when several battery-level
     * characteristics are found; evaluateAllPresent() compares the map keys against it.
     */
    private var requiredBatteries: List<UUID>? = null

    private val twoBatteryUuids = listOf(
        BatteryService.fetchRightEarbudUuid(),
        BatteryService.fetchLeftEarbudUuid()
    )

    private val threeBatteryUuids = listOf(
        BatteryService.fetchRightEarbudUuid(),
        BatteryService.fetchLeftEarbudUuid(),
        BatteryService.fetchMainCaseUuid()
    )

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object; it runs
     * the delayed rediscovery and the 500 ms queue nudge.
     */
    private val mainHandler = Handler()

    /**
     * Set only by disconnectCurrentDevice(); it tells the STATE_DISCONNECTED branch to close and
     * drop the GATT object. A disconnect the app did not ask for leaves bluetoothGatt in place, so
     * the next connect() closes it.
     */
    private var disconnecting = false

    /**
     * Readable from outside but replaced only by connect() (or by the connection callback, when it
     * comes before connectGatt has returned) and cleared only after a requested disconnect.
     */
    var bluetoothGatt: BluetoothGatt? = null
        private set

    /**
     * Set during characteristic gathering to the UUID of whichever of ZOUND or LEGACY_ZOUND the
     * device exposes; it stays null if neither is found.
     */
    var zoundServiceUuid: UUID? = null
        private set

    /**
     * Chooses between requesting an MTU first and discovering services straight away once
     * connected; onMtuChanged resets it so only one discovery follows.
     */
    private var mtuNegotiationRequired = false
    /**
     * When true, the first discovery pass only sets up Service Changed handling and schedules a
     * second pass; the flag is cleared so that second pass gathers characteristics.
     */
    private var checkServiceChanged = false

    /**
     * Last request time in milliseconds.
     */
    private var lastRequestTimeMillis: Long = 0

    private val requestQueue = RequestQueue()
    /**
     * The request in flight. Callbacks read it to decide whether to advance the queue, and
     * callbacks that arrive while it is null are ignored.
     */
    private var currentRequest: GattRequest? = null

    /**
     * Keyed by characteristic UUID, plus the battery UUIDs set by BatteryTracker; the key type is
     * nullable because an unrecognised battery descriptor stores its characteristic under a null
     * key.
     */
    val discoveredCharacteristics = ArrayMap<UUID?, BluetoothGattCharacteristic>()

    /**
     * Set just before discoverServices() and cleared on the first onServicesDiscovered, so
     * discovery results this class did not ask for are dropped.
     */
    private var serviceDiscoveryRequested = false

    /**
     * Backed by a BehaviorSubject, so a new subscriber first gets the latest state; the queue
     * methods also read .value to decide whether to accept work.
     */
    val connectionStateObservable: Observable<ConnectionState>
        get() = connectionStateSubject

    private val connectionStateSubject = BehaviorSubject.create<ConnectionState>()

    /**
     * Backed by a PublishSubject: notifications that arrive before someone subscribes are not
     * replayed.
     */
    val characteristicChangedObservable: Observable<BluetoothGattCharacteristic>
        get() = characteristicChangedSubject

    private val characteristicChangedSubject = PublishSubject.create<BluetoothGattCharacteristic>()

    /**
     * Emits after the queue has been told about a completed read, whether the read succeeded or
     * not.
     */
    val characteristicReadObservable: Observable<BluetoothGattCharacteristic>
        get() = characteristicReadSubject

    private val characteristicReadSubject = PublishSubject.create<BluetoothGattCharacteristic>()

    /**
     * Publishes CONNECTING before the guarded block runs, so subscribers see it even if
     * connectGatt fails. mtuRequired and checkService set up the later callback flow and must be
     * stored before connectGatt can call back.
     */
    @SuppressLint("MissingPermission")
    fun connect(
        context: Context,
        device: BluetoothDevice,
        isAutoConnect: Boolean,
        mtuRequired: Boolean,
        checkService: Boolean
    ) {
        mtuNegotiationRequired = mtuRequired
        checkServiceChanged = checkService
        connectionStateSubject.onNext(ConnectionState.CONNECTING)

        runGuarded {
            // Closes any earlier GATT client first so the old connection's callbacks stop reaching
            // this shared state.
            bluetoothGatt?.close()

            // Compares addresses before bluetoothGatt is replaced; reconnecting to the same
            // address keeps the discovered characteristics, while a different one wipes the queue
            // and the map.
            handleDeviceChange(device.address, bluetoothGatt?.device?.address)

            // Forces the LE transport so dual-mode devices are not reached over BR/EDR.
            bluetoothGatt = device.connectGatt(
                context,
                isAutoConnect,
                gattCallback,
                BluetoothDevice.TRANSPORT_LE
            )
        }
    }

    /**
     * One callback object is shared by every connection this handler makes, so each override reads
     * currentRequest and the flags instead of using the gatt argument.
     */
    private val gattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {

        override fun onDescriptorRead(
            gatt: BluetoothGatt?,
            descriptor: BluetoothGattDescriptor?,
            status: Int
        ) {
            super.onDescriptorRead(gatt, descriptor, status)

            // Only a descriptor read that arrives while a request is in flight counts.
            // Presentation-format descriptors go to the battery matcher before the queue moves on
            // as request type 4.
            currentRequest?.let {
                Timber.d("onDescriptorRead time: ${measureElapsedTime()} descriptor: $descriptor characteristic ${descriptor?.characteristic?.uuid}")
                val uuid = descriptor?.uuid

                if (uuid == UUID.fromString("00002904-0000-1000-8000-00805f9b34fb")) {
                    batteryTracker.handleEarbudDescriptorRead(descriptor)
                }

                // descriptor read
                completeRequest(status, it, 4)
            }
        }

        @SuppressLint("MissingPermission")
        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)

            Timber.i("onMtuChanged value $mtu, status $status")

            // Only the MTU change requested from the CONNECTED branch leads to discovery; the flag
            // is cleared so a later MTU change from the peer does not start another one.
            if (mtuNegotiationRequired) {
                runGuarded { bluetoothGatt?.also { discoverServices(it) } }
                mtuNegotiationRequired = false
            } else {
                Timber.w("Skip services discovery! We should never reach this point.")
            }
        }

        @SuppressLint("MissingPermission")
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            Timber.i("onConnectionStateChange: $newState (status=$status)")

            runGuarded {
                when (newState) {
                    BluetoothGatt.STATE_CONNECTED -> {
                        // The stack may report the link before connectGatt has returned the client
                        // to connect(); without it no MTU request or discovery would follow.
                        if (bluetoothGatt == null) bluetoothGatt = gatt
                        connectionStateSubject.onNext(ConnectionState.CONNECTED)
                        // 185 is the ATT MTU asked for; discovery waits for onMtuChanged whatever
                        // MTU the peer actually grants.
                        if (mtuNegotiationRequired) {
                            Timber.i("MTU negotiation required")
                            bluetoothGatt?.requestMtu(185)
                        } else {
                            bluetoothGatt?.also { discoverServices(it) }
                        }
                    }
                    BluetoothGatt.STATE_DISCONNECTED -> {
                        // Closes and nulls the client only after a requested disconnect; in both
                        // cases the queue, map and pending batteries are cleared before
                        // DISCONNECTED is published.
                        if (disconnecting) {
                            bluetoothGatt?.close()
                            bluetoothGatt = null
                            disconnecting = false
                        }
                        clearGattState()
                        connectionStateSubject.onNext(ConnectionState.DISCONNECTED)
                    }
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)
            Timber.i("onServicesDiscovered")

            // Also drops the results of discoveries started by other code on this same client.
            if (!serviceDiscoveryRequested) {
                Timber.e("Service discovery not requested, skip!")
                return
            }

            serviceDiscoveryRequested = false

            getDiscoveredCharacteristics(gatt, status)
        }

        /*
     * The callback receives a single response to a read request using readCharacteristic().
     * onCharacteristicRead() will be triggered by both the successful and unsuccessful read.
     */
        override fun onCharacteristicRead(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            super.onCharacteristicRead(gatt, characteristic, status)

            // Copied into a local so the value checked is the one completed, even if another
            // thread replaces currentRequest.
            val request = currentRequest
            if (characteristic != null && request != null) {
                Timber.d("onCharacteristicRead time: ${measureElapsedTime()} characteristic: ${characteristic.uuid}")
                // characteristic read
                completeRequest(status, request, 1)
                characteristicReadSubject.onNext(characteristic)
            }
        }

        /*
         * The callback receives a single response to a write request using writeCharacteristic().
         * onCharacteristicWrite() will be triggered by both the successful and unsuccessful write.
         */
        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            super.onCharacteristicWrite(gatt, characteristic, status)

            val request = currentRequest
            if (characteristic != null && request != null) {
                Timber.d("onCharacteristicWrite time: ${measureElapsedTime()} characteristic: ${characteristic.uuid}")
                // Only write requests of type 2 or 3 are completed here; a write callback for any
                // other request type leaves the queue waiting.
                when (request.type) {
                    // write with response
                    2 -> completeRequest(status, request, 2)
                    // write without response
                    3 -> completeRequest(status, request, 3)
                }
            }
        }

        /*
        * The descriptor is used by app to enable/disable notifications
        * for read and indicate subscription services
         */
        override fun onDescriptorWrite(
            gatt: BluetoothGatt?,
            descriptor: BluetoothGattDescriptor?,
            status: Int
        ) {
            super.onDescriptorWrite(gatt, descriptor, status)

            val request = currentRequest
            if (descriptor != null && request != null) {
                Timber.d("onDescriptorWrite time: ${measureElapsedTime()} descriptor: $descriptor characteristic ${descriptor.characteristic?.uuid}")
                // descriptor write
                completeRequest(status, request, 5)
            }
        }

        /*
        * Forwards notified characteristic changes to subscribers
         */
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            super.onCharacteristicChanged(gatt, characteristic)
            // Notifications and indications are pushed directly and do not involve the request
            // queue.
            characteristic?.let {
                Timber.d("onCharacteristicChanged characteristic: ${characteristic.uuid}")
                characteristicChangedSubject.onNext(characteristic)
            }
        }
    }

    /**
     * Sets the guard flag before the platform call so the callback, which may run on another
     * thread, finds it set.
     */
    @SuppressLint("MissingPermission")
    private fun discoverServices(gatt: BluetoothGatt) {
        serviceDiscoveryRequested = true
        gatt.discoverServices()
    }

    /**
     * Runs after each discovery. A non-success status disconnects at once and publishes
     * DISCONNECTED without waiting for the connection callback.
     */
    @SuppressLint("MissingPermission")
    private fun getDiscoveredCharacteristics(gatt: BluetoothGatt?, status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            gatt?.let {
                // Without GENERIC_ATTRIBUTE there is no Service Changed characteristic to follow,
                // and only the final discovery runs.
                if (checkServiceChanged) {
                    checkServiceChanged = false
                    Timber.d("Services discovered: check Service Changed")

                    val serviceGeneric = gatt.services.firstOrNull {
                        it.uuid == SupportedServices.GENERIC_ATTRIBUTE.uuid
                    }
                    // The Service Changed characteristic is stored before ServiceChangedWrapper
                    // starts, so the wrapper can find it in the map.
                    serviceGeneric?.getCharacteristic(BLECharacteristic.SERVICE_CHANGED.uuid)?.let { sc ->
                        discoveredCharacteristics[sc.uuid] = sc
                        ServiceChangedWrapper(BleSessionHolder.gattHandler).start()
                    }

                    // Runs discovery again after 10 seconds so the characteristic-gathering pass
                    // sees the services as they are after any Service Changed indication; the
                    // callback holds on to this gatt instance.
                    mainHandler.postDelayed(
                        {
                            Timber.d("Run final service discovery")
                            runGuarded { discoverServices(gatt) }
                        },
                        10_000L
                    )
                } else {
                    Timber.d("Services discovered: gather all required characteristics")

                    // Skips services not listed in SupportedServices. A later characteristic with
                    // the same UUID in another service overwrites the earlier map entry.
                    gatt.services
                        .filter { service -> isSupportedService(service.uuid) }
                        .forEach { service ->
                            if (service.uuid == SupportedServices.ZOUND.uuid ||
                                service.uuid == SupportedServices.LEGACY_ZOUND.uuid
                            ) {
                                zoundServiceUuid = service.uuid
                            }

                            Timber.i("Gather characteristics from service ${service.uuid}")

                            // Battery-level characteristics are held aside because a device may
                            // expose several with the same UUID, and one map key cannot tell them
                            // apart.
                            service.characteristics.forEach { characteristic ->
                                if (characteristic.uuid == BLECharacteristic.BATTERY_LEVEL.uuid) {
                                    batteryTracker.addPendingCharacteristic(characteristic)
                                } else {
                                    discoveredCharacteristics[characteristic.uuid] = characteristic
                                }
                            }
                        }

                    // This call, not the loop, publishes CONNECTED_SERVICES_DISCOVERED, either at
                    // once or after the battery descriptors have been read.
                    batteryTracker.evaluateBatteryServices()
                }
            }
        } else {
            Timber.d("Services not discovered: status = $status, disconnect")
            disconnectCurrentDevice()
            connectionStateSubject.onNext(ConnectionState.DISCONNECTED)
        }
    }

    /**
     * Compares by UUID equality against every SupportedServices entry.
     */
    private fun isSupportedService(serviceUUID: UUID): Boolean {
        return SupportedServices.values().any { uuid ->
            uuid.uuid == serviceUUID
        }
    }

    /**
     * Queues two requests in order: the local notification switch (type 0), then the write of the
     * client configuration descriptor (type 5), so the device is not asked to indicate before the
     * client listens.
     */
    private fun enableIndications(
        characteristic: BluetoothGattCharacteristic,
        registration: Boolean
    ) {
        requestQueue.enqueue(
            GattRequest.subscribe(characteristic, false)
        )
        requestQueue.enqueue(createIndicationRequest(registration, characteristic))
    }

    /**
     * Same two-step order as enableIndications, but the descriptor value enables notifications
     * instead of indications.
     */
    private fun enableNotifications(
        characteristic: BluetoothGattCharacteristic,
        registration: Boolean
    ) {
        requestQueue.enqueue(
            GattRequest.subscribe(characteristic, false)
        )
        requestQueue.enqueue(createNotificationRequest(registration, characteristic))
    }

    /**
     * Only asks the stack to disconnect; cleanup happens when STATE_DISCONNECTED arrives, using
     * the disconnecting flag set here.
     */
    @SuppressLint("MissingPermission")
    fun disconnectCurrentDevice() {
        Timber.d("disconnectCurrentDevice()")
        disconnecting = true
        runGuarded { bluetoothGatt?.disconnect() }
    }

    /**
     * The queue reset is posted to the executor, so it takes effect after any queue work already
     * submitted.
     */
    private fun clearGattState() {
        Timber.d("clearGattHandler")
        requestQueue.reset()
        discoveredCharacteristics.clear()
        batteryTracker.clearPending()
    }

    /**
     * Equal addresses, including both being null, keep the existing state.
     */
    private fun handleDeviceChange(newDev: String?, currentDev: String?) {
        if (newDev != currentDev) {
            Timber.d("Connect to new device")
            clearGattState()
        }
    }

    /**
     * Lets a scan-then-connect flow show CONNECTING before there is any GATT client.
     */
    fun onConnectWithScanStarted() {
        Timber.i("onConnectWithScanStarted()")
        connectionStateSubject.onNext(ConnectionState.CONNECTING)
    }

    fun onConnectWithScanTimeout() {
        Timber.i("onConnectWithScanTimeout()")
        // Only a connection attempt still pending is downgraded, so a connection that succeeded in
        // the meantime is not overwritten.
        if (connectionStateSubject.value == ConnectionState.CONNECTING) {
            connectionStateSubject.onNext(ConnectionState.DISCONNECTED)
        }
    }

    /**
     * Time since the most recent direct read or write call; used only in callback log lines.
     */
    private fun measureElapsedTime(): Long {
        return SystemClock.elapsedRealtime() - lastRequestTimeMillis
    }

    /**
     * Enables notification for given characteristic
     *
     * @param characteristic For which to enable notification
     * @return true if request succeeded
     */
    @SuppressLint("MissingPermission")
    fun enableCharacteristicNotification(characteristic: BluetoothGattCharacteristic): Boolean {
        // setCharacteristicNotification changes only local stack state and produces no GATT
        // callback, which is why the queue moves past type 0 on a timer.
        return bluetoothGatt?.setCharacteristicNotification(characteristic, true) ?: false
    }

    /**
     * Starts asynchronous read characteristic request.
     * Read result will be delivered using callback.
     *
     * @param characteristic to read value for
     * @return true if operation was accepted.
     */
    @SuppressLint("MissingPermission")
    fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
        // Marks the start time before the call so callback logs can show the round-trip; false
        // means no client, or the stack refused the read.
        lastRequestTimeMillis = SystemClock.elapsedRealtime()
        val result = bluetoothGatt?.let { gatt ->
            runGuarded { gatt.readCharacteristic(characteristic) }
        } ?: false
        return result
    }

    /**
     * Starts asynchronous read descriptor request.
     * Read result will be delivered using callback.
     *
     * @param descriptor to read value for
     * @return true if operation was accepted.
     */
    @SuppressLint("MissingPermission")
    fun readDescriptor(descriptor: BluetoothGattDescriptor): Boolean {
        // Same pattern as readCharacteristic; the result comes back through onDescriptorRead.
        lastRequestTimeMillis = SystemClock.elapsedRealtime()
        val result = bluetoothGatt?.let { gatt ->
            runGuarded { gatt.readDescriptor(descriptor) }
        } ?: false
        return result
    }

    /**
     * Write new value to selected descriptor
     *
     * @param descriptor to which new value will be written
     * @return true if it was possible to call write descriptor
     */
    @SuppressLint("MissingPermission")
    fun writeDescriptor(descriptor: BluetoothGattDescriptor): Boolean {
        // The descriptor's value must be set before this call; the queue does that for type 5
        // requests.
        lastRequestTimeMillis = SystemClock.elapsedRealtime()
        val result = bluetoothGatt?.let { gatt ->
            runGuarded { gatt.writeDescriptor(descriptor) }
        } ?: false
        return result
    }

    /**
     * Writes given data to characteristic value.
     *
     * @param characteristic to write data
     * @param withResponse whether response is expected
     * @return true if it was possible to call write characteristic
     */
    @SuppressLint("MissingPermission")
    fun writeCharacteristic(
        characteristic: BluetoothGattCharacteristic,
        withResponse: Boolean
    ): Boolean {
        // The write type is set on the shared characteristic object, so it stays set for later
        // writes that skip this method.
        lastRequestTimeMillis = SystemClock.elapsedRealtime()
        val result = bluetoothGatt?.let { gatt ->
            characteristic.writeType = if (withResponse)
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            else
                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE

            runGuarded { gatt.writeCharacteristic(characteristic) }
        } ?: false

        return result
    }

    /**
     * Accepts writes only after discovery has finished and only for characteristics with
     * PROPERTY_WRITE. true means queued, not written; a later failure only shows up as a retry.
     */
    fun queueCharacteristicWrite(
        characteristic: BluetoothGattCharacteristic,
        data: ByteArray,
        unique: Boolean
    ): Boolean {
        // Check connection state
        if (!(connectionStateSubject.value == ConnectionState.CONNECTED_SERVICES_DISCOVERED ||
                connectionStateSubject.value == ConnectionState.CONNECTED_REGISTERED)
        ) return false

        // Check if characteristic has write type
        if ((characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE) <= 0) return false

        val request = GattRequest.write(characteristic, data, unique)
        requestQueue.enqueue(request)

        return true
    }

    /**
     * Same gate as queueCharacteristicWrite but for PROPERTY_READ; the value arrives on
     * characteristicReadObservable.
     */
    fun queueCharacteristicRead(
        characteristic: BluetoothGattCharacteristic,
        unique: Boolean
    ): Boolean {
        // Check connection state
        if (!(connectionStateSubject.value == ConnectionState.CONNECTED_SERVICES_DISCOVERED ||
                connectionStateSubject.value == ConnectionState.CONNECTED_REGISTERED)
        ) return false

        // Check if characteristic has read type
        if ((characteristic.properties and BluetoothGattCharacteristic.PROPERTY_READ) <= 0) return false

        val request = GattRequest.read(characteristic, unique)
        requestQueue.enqueue(request)

        return true
    }

    /**
     * Accepts only in plain CONNECTED, the state during battery descriptor reads, before
     * CONNECTED_SERVICES_DISCOVERED is published.
     */
    fun queueDescriptorRead(descriptor: BluetoothGattDescriptor): Boolean {
        // Check connection state
        if (connectionStateSubject.value == ConnectionState.CONNECTED) {
            val request = GattRequest.readDescriptor(descriptor)
            Timber.d("REQ READ: TYPE: ${request.type} CHAR${request.descriptor?.characteristic}")
            requestQueue.enqueue(request)
            return true
        }
        return false
    }

    /**
     * Unlike requestNotifications it also accepts plain CONNECTED. It returns false when
     * queuing throws or the state check refuses.
     */
    fun requestIndications(
        characteristic: BluetoothGattCharacteristic,
        shouldRegister: Boolean
    ): Boolean {
        if (connectionStateSubject.value == ConnectionState.CONNECTED_SERVICES_DISCOVERED ||
            connectionStateSubject.value == ConnectionState.CONNECTED_REGISTERED ||
            connectionStateSubject.value == ConnectionState.CONNECTED
        ) {
            try {
                enableIndications(characteristic, shouldRegister)
            } catch (e: Throwable) {
                Timber.e("Cannot request for indications on char ${characteristic.uuid}")
                return false
            }
        } else {
            Timber.e("Will not request for indications on char ${characteristic.uuid}, device connection state = ${connectionStateSubject.value}")
            return false
        }
        return true
    }

    /**
     * Battery-level failures are logged and swallowed, while failures on any other characteristic
     * are rethrown to the caller.
     */
    fun requestNotifications(
        characteristic: BluetoothGattCharacteristic,
        shouldRegister: Boolean
    ): Boolean {
        if (connectionStateSubject.value == ConnectionState.CONNECTED_SERVICES_DISCOVERED ||
            connectionStateSubject.value == ConnectionState.CONNECTED_REGISTERED
        ) {
            try {
                enableNotifications(characteristic, shouldRegister)
            } catch (e: Throwable) {
                if (characteristic.uuid != BLECharacteristic.BATTERY_LEVEL.uuid) {
                    Timber.e("Cannot request for notifications on char ${characteristic.uuid} - this is wrong")
                    throw e
                } else {
                    Timber.e("Cannot request for battery notifications (but we can live with this for some time)")
                }
            }
        } else {
            Timber.e("Will not request for notifications on char ${characteristic.uuid}, device connection state = ${connectionStateSubject.value}")
            return false
        }
        return true
    }

    /**
     * attempts is raised before each run and re-queuing needs attempts < 2, so a failing request
     * runs at most two times, then it is dropped. scheduleProcess then moves on to the next
     * request either way.
     */
    private fun finishRequest(request: GattRequest) {
        // retry a failed request at most twice
        if (request.attempts < 2) {
            requestQueue.enqueue(request)
        }
        requestQueue.scheduleProcess()
    }

    /**
     * Serialises GATT operations, since the Android stack handles one outstanding operation per
     * client. Every mutation runs on one executor thread, and progress depends on callbacks
     * calling scheduleProcess().
     */
    private inner class RequestQueue {

        /**
         * Stays true while a request is in flight, so enqueue only adds and does not start a
         * second operation; it is cleared when the queue runs empty or is reset.
         */
        private var isBusy = false
        private val pending: Queue<GattRequest> = ConcurrentLinkedQueue()

        private val executor: ExecutorService = Executors.newSingleThreadExecutor()

        /**
         * Rechecks the attempt limit here because finishRequest sends retries back through this
         * path.
         */
        fun enqueue(request: GattRequest) {
            executor.execute {
                if (request.attempts < 2 && shouldQueue(request)) {
                    pending.add(request)
                }
                // Starts processing only when idle; otherwise the next callback's scheduleProcess
                // picks the request up.
                if (!isBusy) {
                    processNext()
                }
            }
        }

        fun reset() {
            executor.execute {
                pending.clear()
                isBusy = false
                Timber.d("resetQueue executed")
            }
        }

        /**
         * Runs processNext even when isBusy is true; callers use it once the current request has
         * completed.
         */
        fun scheduleProcess() {
            executor.execute { processNext() }
        }

        /**
         * Advances the queue after a fixed 500 ms for request types that get no GATT callback.
         */
        private fun postDelayedProcess() {
            mainHandler.postDelayed(
                { scheduleProcess() },
                500L
            )
        }

        /**
         * Non-unique requests, and unique ones with no equal request pending, are always queued.
         * The override and overlap checks run only when an equal request is already waiting.
         */
        private fun shouldQueue(newRequest: GattRequest): Boolean {
            if (!newRequest.unique || !pending.contains(newRequest)) return true
            if (newRequest.isWrite()) return isAcceptedForOverride(newRequest)
            if (!newRequest.isWrite()) return isAcceptedForOverlap(newRequest)
            return true
        }

        /**
         * Walks pending in order, and the first match decides: an equal request found first
         * rejects the new one, while a request it overrides found first accepts it. With pending
         * [X, A] where the new request equals A and overrides X, it is queued.
         */
        private fun isAcceptedForOverride(newRequest: GattRequest): Boolean {
            pending.toList().forEach { oldRequest ->
                if (isDuplicate(oldRequest, newRequest)) return false
                if (newRequest.conflictsWith(oldRequest)) return true
            }
            return true
        }

        /**
         * Same first-match walk as isAcceptedForOverride, using overlaps instead of overrides.
         */
        private fun isAcceptedForOverlap(newRequest: GattRequest): Boolean {
            pending.toList().forEach { oldRequest ->
                if (isDuplicate(oldRequest, newRequest)) return false
                if (newRequest.isWriteTo(oldRequest)) return true
            }
            return true
        }

        /**
         * Relies on GattRequest equality, the same test pending.contains uses.
         */
        private fun isDuplicate(oldRequest: GattRequest, newRequest: GattRequest): Boolean {
            if (newRequest == oldRequest) {
                Timber.w("Duplicate found in tail, skip $newRequest")
                return true
            }
            return false
        }

        /**
         * Takes the head request, counts the attempt and starts it. A request whose characteristic
         * or descriptor is null starts nothing and is never finished, so the queue waits until
         * something else schedules processing.
         */
        private fun processNext() {
            if (!isQueueReady()) return

            Timber.d("Current queue size ${pending.size}")

            currentRequest = pending.remove()
            Timber.d("Current request: $currentRequest")

            // For types 1 to 5 a false return from the platform call retries right away through
            // finishRequest; a true return waits for the matching callback.
            currentRequest?.let { request ->
                request.attempts++
                when (request.type) {
                    // enable characteristic notification
                    0 -> {
                        request.characteristic?.let { characteristic ->
                            if (!enableCharacteristicNotification(characteristic)) {
                                finishRequest(request)
                                return
                            }
                        }
                        // A failed enable already moves on through finishRequest; otherwise this
                        // keeps the queue moving without a callback.
                        postDelayedProcess()
                    }
                    // characteristic read
                    1 -> {
                        request.characteristic?.let { characteristic ->
                            if (!readCharacteristic(characteristic)) finishRequest(request)
                        }
                    }
                    // descriptor read
                    4 -> {
                        request.descriptor?.let { descriptor ->
                            if (!readDescriptor(descriptor)) finishRequest(request)
                        }
                    }
                    // descriptor write
                    5 -> {
                        request.descriptor?.let { descriptor ->
                            request.data?.let { data -> descriptor.value = data }
                            if (!writeDescriptor(descriptor)) finishRequest(request)
                        }
                    }
                    // write with response
                    2 -> {
                        request.characteristic?.let { characteristic ->
                            request.data?.let { data -> characteristic.value = data }
                            if (!writeCharacteristic(characteristic, true)) finishRequest(request)
                        }
                    }
                    // write without response
                    3 -> {
                        request.characteristic?.let { characteristic ->
                            request.data?.let { data -> characteristic.value = data }
                            if (!writeCharacteristic(characteristic, false)) finishRequest(request)
                        }
                    }
                }
            }
        }

        /**
         * Claims the busy flag before checking, so an empty queue is the only way it goes back to
         * idle. A DISCONNECTED or TIMEOUT state drops all pending work instead of sending it to a
         * dead client.
         */
        private fun isQueueReady(): Boolean {
            isBusy = true
            when {
                pending.size <= 0 -> {
                    isBusy = false
                    return false
                }
                connectionStateSubject.value == ConnectionState.DISCONNECTED ||
                        connectionStateSubject.value == ConnectionState.TIMEOUT -> {
                    reset()
                    return false
                }
                else -> return true
            }
        }
    }

    /**
     * requestType names the callback that fired. On success the queue advances only if it matches
     * the in-flight request's type, so a stray callback of another kind cannot start a second
     * operation. Any failure status goes to the retry path.
     */
    private fun completeRequest(status: Int, request: GattRequest, requestType: Int) {
        when (status) {
            BluetoothGatt.GATT_SUCCESS -> {
                if (request.type == requestType) {
                    // Process the next request
                    requestQueue.scheduleProcess()
                }
            }
            else -> finishRequest(request)
        }
    }

    /**
     * Reads the descriptors of every held battery characteristic; called from
     * evaluateBatteryServices before the list is cleared, and the queued requests keep their own
     * descriptor references.
     */
    private fun requestBatteryDescriptors() {
        Timber.d("readBatteriesDescriptor() requiredBatteries $requiredBatteries")

        batteryTracker.pendingBatteries.forEach { battery ->
            requestCharacteristicDescriptorReads(battery)
        }
    }

    /**
     * Only the presentation-format descriptor is queued; those reads come back in onDescriptorRead
     * and are routed to handleEarbudDescriptorRead.
     */
    private fun requestCharacteristicDescriptorReads(characteristic: BluetoothGattCharacteristic) {
        characteristic.descriptors.forEach { descriptor ->
            // characteristic presentation format descriptor
            if (descriptor.uuid == UUID.fromString("00002904-0000-1000-8000-00805f9b34fb")) {
                queueDescriptorRead(descriptor)
            }
        }
    }

    /**
     * Turning registration off writes DISABLE_NOTIFICATION_VALUE, which also turns indications
     * off. The descriptor may be null when the characteristic has no client configuration
     * descriptor.
     */
    private fun createIndicationRequest(
        registration: Boolean,
        charact: BluetoothGattCharacteristic
    ): GattRequest {
        val value = if (registration) {
            BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
        } else {
            BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
        }

        val descriptor = charact
            .getDescriptor(GattConstants.descriptorUuid)

        return GattRequest.writeDescriptor(descriptor, value)
    }

    /**
     * Builds the type 5 request that enables or disables notifications through the client
     * configuration descriptor.
     */
    private fun createNotificationRequest(
        registration: Boolean,
        charact: BluetoothGattCharacteristic
    ): GattRequest {
        val value = if (registration) {
            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        } else {
            BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
        }

        val descriptor = charact.getDescriptor(GattConstants.descriptorUuid)
        return GattRequest.writeDescriptor(descriptor, value)
    }

    /**
     * Contract for reactive state holders; all members except the two observables have empty
     * defaults, so implementers override only what they support.
     */
    interface ObservableState<T> {
        val stateObservable: Observable<T>
        val valueObservable: Observable<T>
        fun setActive(active: Boolean) {}
        fun reset() {}
        fun setValue(data: T) {}
        fun setEnabled(enabled: Boolean) {}
    }

    /**
     * Callback pair that tells indications apart from notifications for a characteristic.
     */
    interface GattCharacteristicListener {
        fun onIndicationReceived(characteristic: BluetoothGattCharacteristic)
        fun onNotificationReceived(characteristic: BluetoothGattCharacteristic)
    }

    /**
     * Inner class so it can write discoveredCharacteristics and publish on connectionStateSubject
     * directly.
     */
    private inner class BatteryTracker {

        val pendingBatteries = ArrayList<BluetoothGattCharacteristic>()

        fun clearPending() {
            pendingBatteries.clear()
        }

        /**
         * Decides by count: 0 finishes discovery; 1 stores the characteristic under the
         * BATTERY_LEVEL key and finishes; 2 or 3 require earbud keys (plus the case for 3) and
         * wait for descriptor reads. Any other count publishes nothing.
         */
        fun evaluateBatteryServices() {
            Timber.d("evaluateBatteryServices: ${pendingBatteries.size}")

            when (pendingBatteries.size) {
                0 -> {
                    connectionStateSubject.onNext(ConnectionState.CONNECTED_SERVICES_DISCOVERED)
                }
                1 -> {
                    discoveredCharacteristics[BLECharacteristic.BATTERY_LEVEL.uuid] =
                        pendingBatteries[0]
                    connectionStateSubject.onNext(ConnectionState.CONNECTED_SERVICES_DISCOVERED)
                }
                2 -> {
                    requiredBatteries = twoBatteryUuids
                    requestBatteryDescriptors()
                }
                3 -> {
                    requiredBatteries = threeBatteryUuids
                    requestBatteryDescriptors()
                }
            }

            // Cleared after the descriptor reads have been queued, because those requests hold
            // their own descriptor references.
            pendingBatteries.clear()
        }

        /**
         * Called for every presentation-format descriptor read, even a failed one, so
         * evaluateAllPresent still runs.
         */
        fun handleEarbudDescriptorRead(descriptor: BluetoothGattDescriptor?) {
            // Check if we got required descriptor
            if (descriptor?.value != null) {
                // The value must be at least 6 bytes long, since index 5 is read directly.
                val extendedPropertiesValue = descriptor.value[5].toInt()
                Timber.d("handleEarbudDescriptorRead $extendedPropertiesValue")

                // The byte selects the map key: 14 gives the right earbud, 13 the left earbud and
                // 6 the main case; any other value gives null.
                val caseComponent = when (extendedPropertiesValue) {
                    14 -> BatteryService.fetchRightEarbudUuid()
                    13 -> BatteryService.fetchLeftEarbudUuid()
                    6 -> BatteryService.fetchMainCaseUuid()
                    else -> null
                }

                // An unmatched byte stores the characteristic under the null key, which never
                // satisfies requiredBatteries.
                discoveredCharacteristics[caseComponent] = descriptor.characteristic
            }

            // check if we have saved required characteristic
            evaluateAllPresent()
        }

        fun addPendingCharacteristic(characteristic: BluetoothGattCharacteristic) {
            pendingBatteries.add(characteristic)
        }

        /**
         * Publishes CONNECTED_SERVICES_DISCOVERED once every required battery UUID is a key in the
         * map. It relies on requiredBatteries having been set by the two- or three-battery branch,
         * and with three required it publishes only after the third matching read.
         */
        private fun evaluateAllPresent() {
            if (discoveredCharacteristics.keys.containsAll(requiredBatteries!!)) {
                connectionStateSubject.onNext(ConnectionState.CONNECTED_SERVICES_DISCOVERED)
            }
        }
    }
}
