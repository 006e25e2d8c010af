/*
 * Pairs one historic solar reading with whether the device was charging then.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging

data class HistoricSolarDataSample(
    val value: Double,
    val isCharging: Boolean
)
