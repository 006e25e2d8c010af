/*
 * Weekly worker that looks back seven days of solar gain and posts notification 4 when at least
 * one whole hour of playtime was gained. The time of the last weekly run is kept in preferences.
 * createWork records it before the calculation, and computeInitialDelay schedules from it, so the
 * next run falls on the seventh day after the stored time, at 19:00.
 */
package com.bramevel.adidasheadphones.model.workmanager

import android.content.Context
import android.util.Log
import androidx.work.WorkerParameters
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.CommonPreferences
import io.reactivex.Single
import org.joda.time.DateTime
import java.util.concurrent.TimeUnit

class PlayTimeWeeklyNotification(
    context: Context,
    params: WorkerParameters
) : BasePlaytimeNotification(context, params) {

    override fun lookbackDays() = LOOKBACK_DAYS

    /**
     * Stores the run time even when the device check later skips the calculation, so the next
     * delay is measured from this run.
     */
    override fun createWork(): Single<Result> {
        val prefs = CommonPreferences(applicationContext)
        prefs.setSolarLastWeekly(System.currentTimeMillis())
        return super.createWork();
    }

    override fun onPlaytimeCalculated(playtimeGain: PlaytimeGain) {
        Log.d(TAG, "onPlaytimeCalculated $playtimeGain")
        if (playtimeGain.wholeHours >= MIN_PLAYTIME_HOURS) {
            val title = applicationContext.getString(
                R.string.playtime_notification_weekly_header, playtimeGain
            )

            val description = applicationContext.getString(
                R.string.playtime_notification_weekly_description, playtimeGain
            )

            showNotification(title, description, 4)
        }
    }

    companion object {
        const val TAG = "PlayTimeWeeklyNotification"

        private const val DAYS_PER_WEEK = 7

        const val LOOKBACK_DAYS = DAYS_PER_WEEK

        const val MIN_PLAYTIME_HOURS = 1

        private const val NOTIFY_HOUR = 19

        private const val NOTIFY_MINUTE = 0

        val delayUnit = TimeUnit.MILLISECONDS

        val periodUnit = TimeUnit.DAYS

        const val PERIOD_DAYS: Long = DAYS_PER_WEEK.toLong()

        fun computeInitialDelay(context: Context): Long {
            val prefs = CommonPreferences(context)
            var lastWeekly = prefs.getSolarLastWeekly();
            val now = DateTime.now().millis
            // Zero means nothing was stored yet, so the current time is saved and the first run
            // lands a week from now.
            if (lastWeekly == 0L) {
                prefs.setSolarLastWeekly(now)
                lastWeekly = now
            }
            val scheduledTime = DateTime(lastWeekly).plusDays(DAYS_PER_WEEK)
                .withHourOfDay(NOTIFY_HOUR)
                .withMinuteOfHour(NOTIFY_MINUTE)
            val timeout = scheduledTime.millis - now
            Log.d(TAG, "scheduleTime $scheduledTime InitialDelay $timeout")
            // A target already in the past gives 0, so the work starts at once. For example, a
            // stored Monday 10:00 targets the following Monday at 19:00.
            return if (timeout > 0) timeout else 0
        }
    }
}
