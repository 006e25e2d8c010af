/*
 * Daily worker that looks back one day of solar gain and posts notification 3 when at least one
 * whole hour of playtime was gained. computeInitialDelay gives the delay to the next 19:00, so the
 * work can then repeat every 24 hours.
 */
package com.bramevel.adidasheadphones.model.workmanager

import android.content.Context
import android.util.Log
import androidx.work.WorkerParameters
import com.bramevel.adidasheadphones.R
import org.joda.time.DateTime
import java.util.concurrent.TimeUnit

class PlayTimeDailyNotification(
    context: Context,
    params: WorkerParameters
) : BasePlaytimeNotification(context, params) {

    override fun lookbackDays() = LOOKBACK_DAYS

    override fun onPlaytimeCalculated(playtimeGain: PlaytimeGain) {
        Log.d(TAG, "onPlaytimeCalculated $playtimeGain")
        if (playtimeGain.wholeHours >= MIN_PLAYTIME_HOURS) {

            val title = applicationContext.getString(
                R.string.playtime_notification_daily_header, playtimeGain
            )

            val subtitle = applicationContext.getString(
                R.string.playtime_notification_daily_description, playtimeGain
            )

            showNotification(title, subtitle, 3)
        }
    }

    companion object {
        const val TAG = "PlayTimeDailyNotification"

        const val LOOKBACK_DAYS = 1

        const val MIN_PLAYTIME_HOURS = 1

        private const val NOTIFY_HOUR = 19

        private const val NOTIFY_MINUTE = 0

        val delayUnit = TimeUnit.MILLISECONDS

        val periodUnit = TimeUnit.HOURS

        const val PERIOD_HOURS: Long = 24

        /**
         * Keeps the current seconds and milliseconds and sets only the hour and minute. At
         * 18:30:15 the target is 19:00:15 today, a delay of 1,800,000 ms. Once 19:00 is reached or
         * passed, the target moves to tomorrow, so the delay is always positive.
         */
        fun computeInitialDelay(): Long {
            val now = DateTime()
            var scheduledTime =
                DateTime().withHourOfDay(NOTIFY_HOUR).withMinuteOfHour(NOTIFY_MINUTE)
            if (!scheduledTime.isAfter(now)) {
                scheduledTime = scheduledTime.plusDays(1)
            }
            val timeout = scheduledTime.millis - now.millis
            Log.d(TAG, "scheduledTime $scheduledTime InitialDelay $timeout")
            return timeout
        }
    }
}
