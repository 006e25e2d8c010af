/*
 * Background work that connects to the headphones over BLE and copies their stored solar charging
 * history into the local repository. createWork checks the serial and whether an update is in
 * progress. performSync then waits for the connection service and for a CONNECTED device state.
 * After that, checkSolarGain reads the solar data and passes it to saveSolarGains together with
 * the newest stored timestamp. Every subscription goes into one CompositeDisposable, which is
 * cleared when the sync Single completes. Every failure or timeout still ends the work with
 * Result.success, and the SingleSubject is the single place where that outcome is decided.
 */
package com.bramevel.adidasheadphones.model.workmanager

import android.content.Context
import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import androidx.work.WorkerParameters
import com.bramevel.adidasheadphones.model.room.AdidasRepository
import com.bramevel.adidasheadphones.utils.getAdidasApplication
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import connection.BleConnectionController
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.SingleSubject
import device.DeviceConnectionManager
import java.util.concurrent.TimeUnit

@StabilityInferred(parameters = 0)
class SolarDataSync(
    context: Context,
    params: WorkerParameters,
) : BaseSolarWork(context, params) {
    /**
     * When the repository is null, checkSolarGain reports success without saving anything.
     */
    private var repository: AdidasRepository? = getAdidasApplication(applicationContext).repository

    var controller: BleConnectionController? = null
    /**
     * Assigned in createWork just before performSync runs, and read by checkSolarGain; it stays
     * null when the work exits early.
     */
    private var solarSource: DeviceConnectionManager? = null
    /**
     * Holds the connection, solar data and timestamp subscriptions until the sync Single maps to
     * its result.
     */
    val disposables = CompositeDisposable()

    private fun checkSolarGain(serial: String, subject: SingleSubject<Result>) {
        Log.d(TAG, "checkSolarGain")
        // If the source is not ready, the work finishes at once without reading any data.
        if (solarSource?.isReady() == true) {
            solarSource?.prepare()
            solarSource
                ?.observeSolarData()
                ?.observeOn(Schedulers.io())
                ?.timeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                // The source is released once the data has arrived or the wait has failed.
                ?.doFinally { solarSource?.release() }
                ?.subscribe({ solarData ->
                    repository?.let { repository ->
                        repository
                            .getLatestTimestamp(serial)
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                { timestamp ->
                                    saveSolarGains(
                                        solarData.gainData,
                                        timestamp,
                                        serial,
                                        repository,
                                    )
                                    subject.onSuccess(Result.success())
                                },
                                {
                                    // If the latest-timestamp lookup fails, 0 becomes the cutoff,
                                    // so every non-charging sample with a positive timestamp is
                                    // inserted.
                                    saveSolarGains(
                                        solarData.gainData,
                                        0L,
                                        serial,
                                        repository,
                                    )
                                    subject.onSuccess(Result.success())
                                },
                            ).also { disposables.add(it) }
                    } ?: subject.onSuccess(Result.success())
                }, {
                    // errors still finish the work successfully
                    subject.onSuccess(Result.success())
                })
                ?.let { disposables.add(it) }
        } else {
            subject.onSuccess(Result.success())
        }
    }

    private fun performSync(serial: String): Single<Result> {
        val subject = SingleSubject.create<Result>()
        Log.d(TAG, "performBackgroundSync serial: $serial")
        controller
            ?.observeServiceStatus()
            ?.filter {
                Log.d(TAG, "Service connection state $it")
                it
            }
            ?.flatMap {
                // Each time the service status turns true, a connect is requested and the flatMap
                // switches to following the connection state stream.
                device?.let { device -> controller?.run { connect(device, isConnected() ?: false) } }
                controller?.observeConnectionState()
            }
            ?.filter {
                Log.d(TAG, "Current connection state $it")
                it == BLEDevice.ConnectionState.CONNECTED
            }
            ?.timeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            // errors still finish the work successfully
            ?.subscribe({ checkSolarGain(serial, subject) }, { subject.onSuccess(Result.success()) })
            ?.let { disposables.add(it) }
            ?: subject.onSuccess(Result.success())
        // SingleSubject keeps only the first onSuccess, so later CONNECTED emissions that call
        // checkSolarGain again leave the result unchanged.
        return subject
    }

    override fun createWork(): Single<Result> {
        val start = super.createWork()
        controller = BleConnectionController(applicationContext)
        val messageOrNull =
            when {
                deviceSerial.isNullOrEmpty() -> {
                    "Null or empty serial"
                }
                controller?.getOtaController()?.isUpdating() == true -> {
                    "OTA in progress skip data sync"
                }
                else -> {
                    null
                }
            }

        // When a message is set, the base work's Single is returned as it is and no BLE sync runs.
        messageOrNull?.let {
            Log.i(TAG, messageOrNull)
            return start
        }
        solarSource = DeviceConnectionManager(applicationContext)
        return deviceSerial?.let { serial ->
            performSync(serial).map {
                Log.d(TAG, "Job finished, clean up resources")
                disposables.clear()
                Result.success()
            }
        } ?: start
    }

    companion object {
        const val TAG = "SolarDataSync"

        /**
         * Bounds both the wait for the CONNECTED state and the wait for solar data.
         */
        const val TIMEOUT_SECONDS = 60L
        internal const val DEFAULT_DELAY_SECONDS = 1L
        const val RETRY_DELAY_SECONDS: Long = 30

        val secondUnit: TimeUnit = TimeUnit.SECONDS
        val hourUnit: TimeUnit = TimeUnit.HOURS
    }
}
