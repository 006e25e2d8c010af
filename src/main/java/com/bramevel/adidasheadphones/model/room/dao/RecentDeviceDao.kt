/*
 * Reads and writes RecentDevice rows in the "recent" table, whose key is address. The Single
 * lookups fail instead of emitting when no row matches. getAll is LiveData that Room refreshes
 * whenever the table changes, and the delete calls run only once their Completable is subscribed.
 */
package com.bramevel.adidasheadphones.model.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bramevel.adidasheadphones.model.room.entity.RecentDevice
import io.reactivex.Completable
import io.reactivex.Single

@Dao
interface RecentDeviceDao {
    @Delete
    fun delete(recentDevice: RecentDevice): Completable

    @Query("SELECT * FROM recent WHERE address=:deviceId")
    fun loadByAddress(deviceId: String): Single<RecentDevice>

    @Query("SELECT * FROM recent ORDER BY lastActivity DESC LIMIT 1")
    fun loadLatest(): Single<RecentDevice>

    @Query("SELECT * FROM recent ORDER BY lastActivity DESC")
    fun getAll(): LiveData<List<RecentDevice>>

    @Query("DELETE FROM recent WHERE address=:deviceId")
    fun deleteByAddress(deviceId: String): Completable
    @Suppress("unused")
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun replace(recentDevice: RecentDevice)
}
