/*
 * Forecast kinds; each sunny value maps to a symbol and a time phrase.
 */
package com.bramevel.adidasheadphones.model.workmanager

enum class WeatherForecast {
    SUNNY,
    MOSTLY_SUNNY,
    SUNNY_MORNING,
    MOSTLY_SUNNY_MORNING,
    SUNNY_AFTERNOON,
    MOSTLY_SUNNY_AFTERNOON,
    CLOUDY
}
