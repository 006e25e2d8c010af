/*
 * Turns notifications from the historic solar data characteristic into per-type data sets.
 * startDataRequest records the wanted type, subscribes to notifications and submits the type code.
 * Each notification then passes through handlePayload. A config payload is parsed and stored, each
 * sample set becomes a frame in dataBlocks, and end of data packages the frames onto the subject
 * for that type. reset clears the shared type, config and frames and drops the subscription; it
 * runs after each finished set and on every error.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.NoSuchElementException
import timber.log.Timber
import util.ByteUtils

internal class HistoricSolarDataCharacteristic(gattHandler: GattHandler) :
    SampledCharacteristic<ByteArray>(
        BLECharacteristic.HISTORIC_SOLAR_DATA,
        gattHandler) {

    /**
     * Opened by startDataRequest and disposed by reset.
     */
    private var notificationDisposable: Disposable? = null
    /**
     * Type of the read in progress; null when idle. Config and end-of-data handling depend on it.
     */
    private var dataType: DataType? = null
    /**
     * Set by a config payload; sample sets that arrive while this is null are dropped.
     */
    private var config: HistoricSolarConfig? = null

    // one frame per received sample set, collected until the end of data
    private val dataBlocks = mutableListOf<HistoricSolarDataFrame>()

    val drainSubject = PublishSubject.create<HistoricSolarDataSet>()
    val gainSubject = PublishSubject.create<HistoricSolarDataSet>()
    val batterySubject = PublishSubject.create<HistoricSolarDataSet>()

    /*
     * Header:
     * byte 0: type of payload
         * 0x0: EOD/reset
         * 0x1: Config
         * 0x2: Samples set
     * Byte 1 + n: data dependent on type
     *
     * Config: 7 bytes:
     * byte 0: exponent, bytes 1-2: 16 bit unsigned time offset value
     * byte 3: exponent, bytes 4-5: 16 bit unsigned time delta value
     * byte 6: exponent for the sample values
     * So N * 10^exponent
     *
     * Data set: 2 bytes per sample:
     * lower 15 bits are the value, the MSB is the charging state
     *
     * EOD: no data, the collected samples are published
     */

    private fun handlePayload(bytes: ByteArray) {
        // An unknown first byte makes fromByte throw. All state is reset, and the error is
        // rethrown as IllegalStateException.
        val payloadType = try {
            PayloadType.fromByte(bytes[0])
        } catch (e: NoSuchElementException) {
            Timber.e("Unexpected payload: ${ByteUtils.toHex(bytes)}")
            reset()
            throw IllegalStateException("Unexpected payload type")
        }
        Timber.v("Payload: $payloadType")
        // Strips the header byte so that the processor's offsets start at zero.
        val dataBytes = bytes.copyOfRange(1, bytes.size)
        when (payloadType) {
            PayloadType.CONFIGURATION -> handleConfig(dataBytes)
            PayloadType.SAMPLE_SET -> handleSampleSet(dataBytes)
            PayloadType.EOD -> handleEndOfData()
        }
    }

    private fun handleEndOfData() {
        val type = dataType
            ?: run {
                reset()
                throw IllegalStateException("Data type is not set!")
            }
        // toList copies the frames, because the reset below clears dataBlocks.
        val sampleSet = HistoricSolarDataSet(type, dataBlocks.toList())
        // The subject is selected before reset, since reset nulls the dataType that selectSubject
        // needs. Emission comes after reset, so a subscriber that synchronously calls
        // startDataRequest, as the requester does for DRAIN after GAIN, gets its new type without
        // having it wiped.
        val subject = selectSubject()
        reset()
        subject.onNext(sampleSet)
    }

    private fun handleConfig(bytes: ByteArray) {
        // A config that arrives before any type is set is ignored.
        dataType?.let { type ->
            config = HistoricSolarDataProcessor.parseConfig(bytes, type).also {
                Timber.i("Got config: $it")
            }
        }
    }

    private fun handleSampleSet(bytes: ByteArray) {
        val configValue = config ?: return
        val dataSet = HistoricSolarDataProcessor.parseDataPoints(bytes, configValue)
        HistoricSolarDataProcessor.logDataSet(dataSet, configValue)
        // Every frame copies the current config's time offset and delta.
        val block = HistoricSolarDataFrame(configValue.timeOffset, configValue.timeDelta, dataSet)
        dataBlocks.add(block)
    }

    private fun subscribeNotifications() {
        // The subscription is replaced on every request; the reset at end of data disposes the
        // previous one first.
        notificationDisposable = valueObservable
            .subscribeOn(Schedulers.io())
            .subscribe({
                handlePayload(it)
            }, {
                Timber.e(it, "Historic solar data notification failed")
            })
    }

    private fun selectSubject(): PublishSubject<HistoricSolarDataSet> =
        when (dataType ?: run {
            reset()
            throw IllegalStateException("Data type not set")
        }) {
            DataType.GAIN -> gainSubject
            DataType.DRAIN -> drainSubject
            DataType.BATTERY -> batterySubject
        }

    /**
     * Returns the bytes unchanged; all decoding happens in handlePayload.
     */
    override fun parseValue(data: ByteArray): ByteArray {
        Timber.v("Got notification: ${ByteUtils.toHex(data)}")
        return data
    }

    override fun encodeValue(data: ByteArray) = data

    fun startDataRequest(type: DataType): Boolean {
        // The type is set before subscribing and submitting, so the first notification already
        // sees it. The method always returns true.
        dataType = type
        subscribeNotifications()
        setValue(byteArrayOf(type.byteValue))
        return true
    }

    override fun reset() {
        config = null
        dataType = null
        dataBlocks.clear()
        notificationDisposable?.dispose()
    }
}
