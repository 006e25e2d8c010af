/*
 * Worker that picks a random forecast and, unless it is cloudy, posts a notification built from a
 * randomly chosen title and subtitle string pair. doWork creates the weather channel before
 * showNotification posts to that same channel id. The forecast supplies the symbol and the
 * time-of-day phrase that are inserted into the subtitle.
 */
package com.bramevel.adidasheadphones.model.workmanager

import android.content.Context
import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.utils.NotificationHelper
import java.util.concurrent.TimeUnit
import kotlin.random.Random

@StabilityInferred(parameters = 0)
class WeatherNotification(
    context: Context,
    params: WorkerParameters,
) : Worker(
        context,
        params,
    ) {

    /**
     * Whole-day, morning and afternoon sunny values share SUNNY_SYMBOL, and the mostly sunny ones
     * share PARTLY_CLOUDY_SYMBOL; CLOUDY gives an empty string.
     */
    private fun WeatherForecast.forecastSymbol(): String = when (this) {
        WeatherForecast.SUNNY -> SUNNY_SYMBOL
        WeatherForecast.MOSTLY_SUNNY -> PARTLY_CLOUDY_SYMBOL
        WeatherForecast.SUNNY_MORNING -> SUNNY_SYMBOL
        WeatherForecast.MOSTLY_SUNNY_MORNING -> PARTLY_CLOUDY_SYMBOL
        WeatherForecast.SUNNY_AFTERNOON -> SUNNY_SYMBOL
        WeatherForecast.MOSTLY_SUNNY_AFTERNOON -> PARTLY_CLOUDY_SYMBOL
        else -> ""
    }

    /**
     * Reads the period phrase from string resources, so it depends on applicationContext; CLOUDY
     * gives an empty string.
     */
    private fun WeatherForecast.forecastTime(): String = when (this) {
        WeatherForecast.SUNNY, WeatherForecast.MOSTLY_SUNNY -> applicationContext
            .getString(R.string.weather_notification_forecast_today)
        WeatherForecast.SUNNY_MORNING, WeatherForecast.MOSTLY_SUNNY_MORNING -> applicationContext
            .getString(
                R.string.weather_notification_forecast_morning,
            )
        WeatherForecast.SUNNY_AFTERNOON, WeatherForecast.MOSTLY_SUNNY_AFTERNOON -> applicationContext
            .getString(
                R.string.weather_notification_forecast_afternoon,
            )
        else -> ""
    }

    /**
     * The upper bound of nextInt is exclusive, so the index runs over every forecast in
     * declaration order; for example, 2 selects SUNNY_MORNING.
     */
    private fun randomForecast(): WeatherForecast {
        val randomIndex =
            Random.nextInt(
                0,
                WeatherForecast.values().size,
            )
        return WeatherForecast.values()[randomIndex]
    }

    private fun showNotification(forecast: WeatherForecast) {
        val weatherDescription =
            getForecastTextIds()
                .random()

        // The first id of the pair is the title, and the second is a format string that receives
        // the symbol and then the time phrase.
        val titleText = applicationContext.getString(weatherDescription.first)
        val subtitleText =
            applicationContext.getString(
                weatherDescription.second,
                forecast.forecastSymbol(),
                forecast.forecastTime(),
            )
        NotificationHelper.showNotification(
            applicationContext,
            "addidasHeadphonesWeatherNotificationChannel",
            2,
            titleText,
            subtitleText,
        )
    }

    override fun doWork(): Result {
        val forecast = randomForecast()
        Log.d(TAG, "WeatherNotification forecast $forecast")
        if (forecast != WeatherForecast.CLOUDY) {
            NotificationHelper.createNotificationChannel(
                applicationContext,
                "addidasHeadphonesWeatherNotificationChannel",
                "Example Headphones Weather",
            )
            showNotification(forecast)
        }
        // Reports success whether or not a notification was shown.
        return Result.success()
    }

    companion object {
        const val TAG = "WeatherNotification"
        internal const val DELAY_SECONDS = 5L

        val delayTimeUnit: TimeUnit = TimeUnit.SECONDS
    }
}
