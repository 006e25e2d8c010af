/*
 * Groups a list of historic solar frames under a single DataType.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging

data class HistoricSolarDataSet(
    val dataType: DataType,
    val dataSet: List<HistoricSolarDataFrame>
)
