/*
 * Holds one frame of historic solar samples with its time offset and step.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging

data class HistoricSolarDataFrame(
    val timeOffset: Double,
    val timeDelta: Double,
    val data: List<HistoricSolarDataSample>
)
