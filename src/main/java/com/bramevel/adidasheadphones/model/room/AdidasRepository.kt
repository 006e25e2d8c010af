/*
 * Wraps the two DAOs for the rest of the app. Reads return the DAOs' results directly, while
 * recent-device and solar-gain writes run on one background executor and return nothing, so
 * callers cannot observe when those writes finish.
 */
package com.bramevel.adidasheadphones.model.room

import androidx.lifecycle.LiveData
import com.bramevel.adidasheadphones.model.room.entity.RecentDevice
import com.bramevel.adidasheadphones.model.room.entity.SolarGainEntry
import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AdidasRepository(
	db: AdidasDatabase
) {
	private val database: AdidasDatabase = db
	/**
	 * A single thread runs queued writes one at a time, in the order they were submitted.
	 */
	private val executor: ExecutorService = Executors.newSingleThreadExecutor()


	/**
	 * Room LiveData queries re-emit whenever the underlying table changes.
	 */
	fun getAllSolarGains(): LiveData<List<SolarGainEntry>> {
		return database.getSolarGainDao().all
	}

	fun getLatestTimestamp(deviceSerial: String): Single<Long> {
		return database.getSolarGainDao().loadLatestTimestamp(deviceSerial)
	}

	fun getLatestRecentDevice(): Single<RecentDevice> {
		return database.getRecentDeviceDao().loadLatest()
	}

	fun getRecentDevice(deviceId: String): Single<RecentDevice> {
		return database.getRecentDeviceDao().loadByAddress(deviceId)
	}

	fun getAllRecentDevices(): LiveData<List<RecentDevice>> {
		return database.getRecentDeviceDao().getAll()
	}

	fun getSolarGainsSince(oldestTimestamp: Long,
						   deviceSerial: String): Single<List<SolarGainEntry>> {
		return database.getSolarGainDao().loadSince(oldestTimestamp, deviceSerial)
	}

	fun insertRecentDevice(recentDevice: RecentDevice) {
		executor.execute { database.getRecentDeviceDao().replace(recentDevice) }
	}

	fun insertSolarGain(solarGainEntry: SolarGainEntry) {
		executor.execute { database.getSolarGainDao().insert(solarGainEntry) }
	}

	fun deleteRecentDevice(recentDevice: RecentDevice) {
		executor.execute { database.getRecentDeviceDao().delete(recentDevice).blockingAwait() }
	}

	/**
	 * Unlike the executor writes, this Completable does nothing until someone subscribes to it.
	 */
	fun deleteRecentDeviceById(deviceId: String): Completable {
		return database.getRecentDeviceDao().deleteByAddress(deviceId)
	}
}
