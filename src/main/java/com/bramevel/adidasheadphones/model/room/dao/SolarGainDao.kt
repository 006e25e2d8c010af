/*
 * Stores and queries per-device solar gain samples in the "solarGain" table. Readers either
 * observe every row, newest first, through LiveData, or fetch one serial's rows since a given time
 * as a Single. Writers insert with replace-on-conflict, and deleteAll clears the history of every
 * device.
 */
package com.bramevel.adidasheadphones.model.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bramevel.adidasheadphones.model.room.entity.SolarGainEntry
import io.reactivex.Completable
import io.reactivex.Single

@Dao
interface SolarGainDao {
    @get:Query("SELECT * FROM solarGain ORDER BY timestamp DESC")
    val all: LiveData<List<SolarGainEntry>>

    @Query("SELECT * FROM solarGain WHERE serial = :deviceSerial AND timestamp >= :oldestTimestamp ORDER BY timestamp DESC")
    fun loadSince(oldestTimestamp: Long, deviceSerial: String): Single<List<SolarGainEntry>>

    @Query("SELECT timestamp FROM solarGain WHERE serial = :deviceSerial ORDER BY timestamp DESC LIMIT 1")
    fun loadLatestTimestamp(deviceSerial: String): Single<Long>

    /**
     * The key is timestamp alone, so REPLACE overwrites any row with the same timestamp, even one
     * from another serial.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entry: SolarGainEntry)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entries: List<SolarGainEntry>)

    @Query("DELETE from solarGain")
    fun deleteAll(): Completable
}
