/*
 * Background work that adds up stored solar gain samples for the current device over a lookback
 * window and turns the charge into hours of playtime. It passes the result to a subclass, which
 * decides whether to notify. createWork first lets BaseSolarWork find the device serial, then
 * queries the repository on the IO scheduler. The result flows through onGainFetched to
 * calculatePlaytimeGain and then onPlaytimeCalculated. Subclasses supply only lookbackDays and
 * onPlaytimeCalculated, and the query subscription kept in disposables is cleared once the result
 * is mapped.
 */
package com.bramevel.adidasheadphones.model.workmanager

import android.content.Context
import android.util.Log
import androidx.work.WorkerParameters
import com.bramevel.adidasheadphones.model.room.AdidasRepository
import com.bramevel.adidasheadphones.model.room.entity.SolarGainEntry
import com.bramevel.adidasheadphones.utils.NotificationHelper
import com.bramevel.adidasheadphones.utils.getAdidasApplication
import connection.BleConnectionController
import device.DeviceConnectionManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.SingleSubject

abstract class BasePlaytimeNotification(
    context: Context,
    params: WorkerParameters
) : BaseSolarWork(context, params) {

    var historyStore: BleConnectionController? = null
    private var statusStore: DeviceConnectionManager? = null

    /**
     * Fetched from the application at construction; when it is null, collectPlaytimeGain finishes
     * at once without calling onPlaytimeCalculated.
     */
    private var gainDao: AdidasRepository? = null

    val disposables = CompositeDisposable()

    init {
        gainDao = applicationContext.getAdidasApplication().repository
    }

    /**
     * Each entry adds gain × timeDelta / 3600 mAh, and the total is then divided by
     * CAPACITY_FACTOR. For example, a total of 0.0255 mAh gives about 3.0 hours, and an empty list
     * gives 0.0.
     */
    private fun calculatePlaytimeGain(gainEntries: List<SolarGainEntry>): PlaytimeGain {
        var totalCapacity = 0.0
        for (entry in gainEntries) {
            val capacity = entry.gain * entry.timeDelta / SECONDS_PER_HOUR
            Log.v(TAG, "gain ${entry.gain} time ${entry.timeDelta} $capacity mAh")
            totalCapacity += capacity
        }
        Log.d(TAG, "Total capacity $totalCapacity mAh")
        val totalPlaytime = totalCapacity / CAPACITY_FACTOR
        return PlaytimeGain(totalPlaytime)
    }

    /**
     * Returns a subject that completes with success on every path, including a fetch error or a
     * missing repository, so this step never reports failure.
     */
    private fun collectPlaytimeGain(serial: String): Single<Result> {
        val outSingle = SingleSubject.create<Result>()
        Log.d(TAG, "collectPlayTimeGainData serial $serial")
        gainDao?.getSolarGainsSince(startTimeForDays(lookbackDays()), serial)
            ?.subscribeOn(Schedulers.io())?.let { observer ->
                val subscriber = observer.subscribe(
                    { gainEntries ->
                        onGainFetched(this, outSingle, gainEntries)
                    },
                    { e ->
                        onGainFetchError(outSingle, e)
                    }
                )
                disposables.add(subscriber)
            } ?: outSingle.onSuccess(Result.success())

        return outSingle
    }

    /**
     * The day count is multiplied as Int before the subtraction, so the product stays in range
     * only for up to 24 days; 7 days gives 604,800,000 ms.
     */
    private fun startTimeForDays(days: Int) = System.currentTimeMillis() - days * MILLIS_PER_DAY
    /**
     * Uses the same channel id that createWork registers, so the channel exists before any
     * notification is posted.
     */
    protected fun showNotification(title: String, subtitle: String, notificationId: Int) {
        NotificationHelper.showNotification(
            applicationContext,
            "addidasHeadphonesPlaytimeNotificationChannel",
            notificationId,
            title, subtitle,
            NotificationHelper.createHomePendingIntent(applicationContext)
        )
    }

    override fun createWork(): Single<Result> {
        // The super call must come first because it fills deviceSerial. When the serial stays
        // null or empty, the already completed success is returned.
        val d = super.createWork()

        if (deviceSerial.isNullOrEmpty()) {
            return d
        }

        historyStore = BleConnectionController(applicationContext)
        statusStore = DeviceConnectionManager(applicationContext)

        NotificationHelper.createNotificationChannel(
            applicationContext, "addidasHeadphonesPlaytimeNotificationChannel", "Adidas Headphones Playtime"
        )

        val newWork = deviceSerial?.let { serial ->
            collectPlaytimeGain(serial).map { disposeAndFinish(this, it) }
        }
        return newWork ?: d
    }

    abstract fun onPlaytimeCalculated(playtimeGain: PlaytimeGain)

    abstract fun lookbackDays(): Int

    class PlaytimeGain(gainPlaytime: Double) {

        private val totalPlaytime = gainPlaytime

        /**
         * Playtime truncated toward zero, so 2.7 gives 2; subclasses compare this value with their
         * minimum.
         */
        val wholeHours = gainPlaytime.toInt()

        private val halfHourThreshold = 0.5;

        /**
         * Only a fraction strictly above one half adds 30 m: 2.7 prints "2 h 30 m", while 2.5
         * prints "2 h".
         */
        override fun toString(): String {
            return if (totalPlaytime - wholeHours > halfHourThreshold) {
                "$wholeHours h 30 m"
            } else {
                "$wholeHours h"
            }
        }
    }

    companion object {
        const val TAG = "BasePlaytimeNotification"

        const val SECONDS_PER_HOUR = 3600

        const val MILLIS_PER_DAY = 24 * 3600 * 1000

        const val CAPACITY_FACTOR = 0.0085

        private fun onGainFetched(
            playtimeNotification: BasePlaytimeNotification,
            single: SingleSubject<Result>,
            gainEntries: List<SolarGainEntry>
        ) {
            Log.d(TAG, "Fetched ${gainEntries.size} entries")

            val playtimeGain = playtimeNotification.calculatePlaytimeGain(gainEntries)
            Log.d(TAG, "Total playtime gain $playtimeGain")

            playtimeNotification.onPlaytimeCalculated(playtimeGain)
            single.onSuccess(Result.success())
        }

        private fun onGainFetchError(single: SingleSubject<Result>, e1: Throwable) {
            Log.e(TAG, "Exception ${e1.message}")
            single.onSuccess(Result.success())
        }

        /**
         * Ignores the incoming result and always returns success after clearing the fetch
         * subscription.
         */
        private fun disposeAndFinish(
            playtimeNotification: BasePlaytimeNotification,
            result: Result
        ): Result {
            playtimeNotification.disposables.clear()
            return Result.success()
        }
    }
}
