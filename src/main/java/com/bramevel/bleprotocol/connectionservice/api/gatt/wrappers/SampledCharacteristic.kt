/*
 * Wraps one GATT characteristic as a typed value that can be read, written and observed. Calls to
 * setValue go into a subject that is sampled once per window on the computation scheduler, and
 * only the latest value in each window is encoded and queued as a write on the GattHandler.
 * Incoming notifications are parsed into valueObservable, and incoming indications are parsed into
 * stateObservable. Subclasses supply the byte conversion by overriding encodeValue and parseValue.
 * When the characteristic was not discovered, every GATT call becomes a no-op.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers

import android.bluetooth.BluetoothGattCharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Values passed to [setValue] are sampled: the characteristic is only written every
 * [sampleTime] milliseconds with the most recent value
 */
open class SampledCharacteristic<T : Any> : GattHandler.GattCharacteristicListener, GattHandler.ObservableState<T> {

    /**
     * This is the resolved UUID, either the current one or the legacy one.
     * ServiceWrapper.mapByUuid uses it as the routing key.
     */
    val uuid: UUID?
    private val characteristic: BluetoothGattCharacteristic?
    protected val gattHandler: GattHandler
    /**
     * This flag is passed unchanged to queueCharacteristicRead in reset.
     */
    protected val uniqueRead: Boolean
    /**
     * This flag is passed unchanged to queueCharacteristicWrite for every sampled write.
     */
    protected var uniqueWrite: Boolean

    /**
     * Fed by indications and exposed as stateObservable.
     */
    private val readSubject: PublishSubject<T> = PublishSubject.create()
    /**
     * Fed by notifications and exposed as valueObservable.
     */
    private val changedSubject: PublishSubject<T> = PublishSubject.create()
    /**
     * Receives every setValue call. Only the sampled subscription below reads from it.
     */
    private val setDataSubject: PublishSubject<T> = PublishSubject.create()
    /**
     * This is read only when the sampling subscription is built, so changing it after construction
     * does not change the window.
     */
    protected var sampleTime: Long
    private var subscription: Disposable? = null

    constructor(
        bleCharacteristic: BLECharacteristic,
        gattHandler: GattHandler,
        uniqueRead: Boolean = true,
        uniqueWrite: Boolean = true,
        sampleTime: Long = DEFAULT_SAMPLE_TIME
    ) {
        this.uniqueRead = uniqueRead
        this.gattHandler = gattHandler
        this.uniqueWrite = uniqueWrite
        this.sampleTime = sampleTime
        // This must run after gattHandler is assigned, because resolveUuid reads
        // gattHandler.discoveredCharacteristics.
        uuid = resolveUuid(bleCharacteristic)
        // This is null when neither UUID was discovered. Every later GATT call checks for that
        // case and then does nothing.
        characteristic =
            gattHandler.discoveredCharacteristics[uuid] as BluetoothGattCharacteristic?

        Timber.d("Sampling enabled for ${characteristic?.uuid} with window $sampleTime ms")
        // With the 100 ms default, setValue(1), setValue(2) and setValue(3) inside one window
        // produce a single write of 3. A window with no new value writes nothing. Writes run on a
        // computation thread, not on the caller's thread.
        val selfRef = WeakReference(this)
        subscription = setDataSubject.observeOn(Schedulers.computation())
            .sample(sampleTime, TimeUnit.MILLISECONDS)
            .subscribe { data: T -> selfRef.get()?.logSample(data) }
    }

    private fun logSample(data: T) {
        Timber.d("Data for ${characteristic?.uuid} value $data")
        writeCharacteristic(data)
    }

    private fun resolveUuid(bleCharacteristic: BLECharacteristic): UUID? {
        // The current UUID is preferred whenever the handler discovered it. Otherwise the code
        // falls back to the legacy UUID without checking whether that one was discovered.
        return if (gattHandler.discoveredCharacteristics[bleCharacteristic.uuid] != null) {
            Timber.d("Using uuid " + bleCharacteristic.uuid)
            bleCharacteristic.uuid
        } else {
            Timber.d("Using uuid " + bleCharacteristic.legacyUuid)
            bleCharacteristic.legacyUuid
        }
    }

    private fun writeCharacteristic(data: T) {
        if (characteristic != null) {
            // encodeValue runs here, on the sampling thread, at the moment the write is queued.
            gattHandler.queueCharacteristicWrite(characteristic, encodeValue(data), uniqueWrite)
        }
    }

    /**
     * By default this returns an empty payload, so a subclass must override it to write real data.
     */
    open fun encodeValue(data: T): ByteArray = ByteArray(0)

    open fun parseValue(data: ByteArray): T {
        return Unit as T
    }

    override fun onIndicationReceived(characteristic: BluetoothGattCharacteristic) {
        // An indication with a null value is dropped, and no emission happens.
        characteristic.value?.let {
            readSubject.onNext(parseValue(it))
        }
    }

    override fun setActive(active: Boolean) {
        characteristic?.let {
            gattHandler.requestNotifications(it, active)
        }
    }

    /**
     * This requests a fresh read from the device, which does not go through the sampling window.
     */
    override fun reset() {
        characteristic?.let {
            gattHandler.queueCharacteristicRead(it, uniqueRead)
        }
    }

    override fun setValue(data: T) {
        setDataSubject.onNext(data)
    }

    /**
     * Emits the values parsed in onNotificationReceived
     */
    override val valueObservable: Observable<T>
        get() = changedSubject

    override fun onNotificationReceived(characteristic: BluetoothGattCharacteristic) {
        characteristic.value?.let {
            changedSubject.onNext(parseValue(it))
        }
    }

    /**
     * @return Note that this returns the **read** value. This does not actually return the state that was set
     */
    override val stateObservable: Observable<T>
        get() = readSubject

    override fun setEnabled(enabled: Boolean) {
        if (characteristic != null) {
            gattHandler.requestIndications(characteristic, enabled)
        } else {
            Timber.d("Characteristic is null, cannot request for indications")
        }
    }

    protected fun finalize() {
        subscription?.dispose()
    }
}
