/*
 * Turns the device's historic solar data sets into SolarGainEntry rows. Each sample is dated back
 * from the current time, and only samples newer than the newest stored timestamp are inserted.
 */
package com.bramevel.adidasheadphones.model.workmanager

import android.util.Log
import com.bramevel.adidasheadphones.model.room.AdidasRepository
import com.bramevel.adidasheadphones.model.room.entity.SolarGainEntry
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.HistoricSolarDataSet

private const val MILLIS_PER_SECOND = 1000
private const val TAG = "SolarDataHelper"

fun saveSolarGains(
    gainData: HistoricSolarDataSet,
    newestTimestamp: Long,
    address: String,
    adidasRepository: AdidasRepository,
) {
    val now = System.currentTimeMillis()
    Log.d(TAG, "Now $now")
    gainData.dataSet.forEach { item ->
        item.data.forEachIndexed { index, sample ->
            if (!sample.isCharging) {
                // Offset and delta are in seconds and are converted to milliseconds; each sample
                // is delta seconds older than the one before it. For example, now 1,000,000,
                // offset 10, delta 60 and index 2 give 1,000,000 − 10,000 − 120,000 = 870,000.
                val timestamp = (now - (item.timeOffset * 1000) - (index * item.timeDelta * 1000.0)).toLong()
                // The comparison is strict, so a sample equal to the stored newest timestamp is
                // treated as outdated.
                if (timestamp > newestTimestamp) {
                    val entry =
                        SolarGainEntry(timestamp, sample.value, item.timeDelta.toLong(), address)
                    Log.v(TAG, "insert: $entry, newestTimestamp from DB: ${newestTimestamp / MILLIS_PER_SECOND}")
                    adidasRepository.insertSolarGain(entry)
                } else {
                    Log.v(TAG, "Outdated solar data: timestamp ${timestamp / MILLIS_PER_SECOND}, newestTimestamp from DB: ${newestTimestamp / MILLIS_PER_SECOND}")
                }
            }
        }
    }
}
