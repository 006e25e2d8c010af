/*
 * Shared weather text data: the sun and sun-behind-cloud symbols, plus title and subtitle string
 * resource pairs.
 */
package com.bramevel.adidasheadphones.model.workmanager

import com.bramevel.adidasheadphones.R

const val SUNNY_SYMBOL = "\u2600"
const val PARTLY_CLOUDY_SYMBOL = "\u26C5"

private val FORECAST_TEXT_IDS =
    arrayOf(
        Pair(R.string.weather_notification_title_1, R.string.weather_notification_subtitle_1),
        Pair(R.string.weather_notification_title_2, R.string.weather_notification_subtitle_2),
        Pair(R.string.weather_notification_title_3, R.string.weather_notification_subtitle_3),
        Pair(R.string.weather_notification_title_4, R.string.weather_notification_subtitle_4),
    )

/**
 * Returns the array itself rather than a copy; WeatherNotification picks one pair at random.
 */
fun getForecastTextIds(): Array<Pair<Int, Int>> = FORECAST_TEXT_IDS
