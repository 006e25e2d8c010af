/*
 * Parsed configuration for one data type: scaled time offset and delta, plus the raw exponent for
 * sample values.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging

data class HistoricSolarConfig(val type: DataType, val timeOffset: Double, val timeDelta: Double, val exponent: Int) {
    override fun toString() = "HSD config: type = $type, timeOffset = $timeOffset, timeDelta = $timeDelta, exponent = $exponent"
}
