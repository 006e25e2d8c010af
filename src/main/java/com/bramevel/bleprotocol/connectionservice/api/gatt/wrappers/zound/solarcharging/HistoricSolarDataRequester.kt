/*
 * Runs one historic read by chaining requests on the characteristic. The gain request goes out
 * first, and the drain request goes out only once gain data arrives. The battery set is always an
 * empty list here. The combined result is published on resultSubject. The running flag blocks
 * overlapping reads until doFinally clears it.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import timber.log.Timber

// How long should we wait for the sampling to complete
private const val TIMEOUT_SECONDS = 20L

internal class HistoricSolarDataRequester(private val characteristic: HistoricSolarDataCharacteristic) {

    private var running = false

    private fun createAggregate(drainData: HistoricSolarDataSet, gainData: HistoricSolarDataSet, batteryData: HistoricSolarDataSet): AggregatedHistoricSolarData
            = AggregatedHistoricSolarData(drainData, gainData, batteryData)

    private val disposables = CompositeDisposable()
    /**
     * A PublishSubject delivers only later emissions, so callers must subscribe to getDataStream
     * before calling startReading.
     */
    private val resultSubject = PublishSubject.create<AggregatedHistoricSolarData>()

    fun getDataStream(): Observable<AggregatedHistoricSolarData> {
        return resultSubject
    }

    fun startReading() {
        if (!running) {
            running = true
            // combineLatest emits only after all three sources have emitted. The just source emits
            // on subscribe and triggers the GAIN request. The gain emission then triggers the
            // DRAIN request, and the drain emission completes the aggregate. take(1) stops after
            // the first aggregate, and timeout errors if gain or drain takes longer than 20
            // seconds.
            disposables.add(Observable.combineLatest(
                Observable.just<HistoricSolarDataSet>(HistoricSolarDataSet(DataType.BATTERY, emptyList()))
                    .doOnNext { characteristic.startDataRequest(DataType.GAIN) },
                characteristic.gainSubject
                    .doOnNext { characteristic.startDataRequest(DataType.DRAIN) },
                characteristic.drainSubject,
                { batteryData, gainData, drainData -> createAggregate(drainData, gainData, batteryData) })
                .subscribeOn(Schedulers.io())
                .take(1)
                .timeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .doFinally { running = false }
                .subscribe({
                    Timber.i("Got final drain/gain/battery data")
                    resultSubject.onNext(it)
                    // Disposes the finished chain so that the next startReading begins with no
                    // leftover subscription.
                    disposables.clear()
                }, {
                    Timber.e(it, "Exception while getting data")
                    disposables.clear()
                    // Clears the characteristic's type, config and frames and drops its
                    // notification subscription, so a half-finished read cannot leak into the next
                    // one.
                    characteristic.reset()
                })
            )
        } else {
            Timber.w("Historic Data read already ongoing!")
        }
    }
}
