/*
 * Declares the Room database, at schema version 2, holding recent devices and solar gain entries;
 * Room generates the class, and callers get each table's DAO from its abstract getter.
 */
package com.bramevel.adidasheadphones.model.room

import androidx.room.Database
import androidx.room.RoomDatabase
import com.bramevel.adidasheadphones.model.room.dao.RecentDeviceDao
import com.bramevel.adidasheadphones.model.room.dao.SolarGainDao
import com.bramevel.adidasheadphones.model.room.entity.RecentDevice
import com.bramevel.adidasheadphones.model.room.entity.SolarGainEntry

@Database(
	entities = [RecentDevice::class, SolarGainEntry::class],
	version = 2
)
abstract class AdidasDatabase: 	RoomDatabase() {
	abstract fun getRecentDeviceDao(): RecentDeviceDao
	abstract fun getSolarGainDao(): SolarGainDao
}
