/*
 * Holds solar drain and gain floats, as SolarDataParser.parse produces them.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging

data class SolarData(
    val drain: Float,
    val gain: Float
)
