/*
 * Holds the drain, gain and battery data sets from one completed historic read.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging

data class AggregatedHistoricSolarData(val drainData: HistoricSolarDataSet, val gainData: HistoricSolarDataSet, val batteryData: HistoricSolarDataSet)
