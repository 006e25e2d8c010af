/*
 * Tests the Room-backed repository reached through the application: recent devices, solar-gain
 * entries, the version 1 to version 2 schema migration, and the one-time move of a device list
 * kept in preferences into Room. Writes go through the repository without waiting for them. Reads
 * are Rx Singles run on the io scheduler and polled by load until the expected data appears.
 * LiveData results arrive only after the Robolectric main looper is idled.
 */
package com.bramevel.adidasheadphones.model.room

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.room.EmptyResultSetException
import org.robolectric.RuntimeEnvironment
import com.bramevel.adidasheadphones.ConnectionServiceApplication
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.room.entity.RecentDevice
import com.bramevel.adidasheadphones.model.room.entity.SolarGainEntry
import com.bramevel.adidasheadphones.utils.DeviceMigrationUtils
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdidasRepositoryTest {
    private val app = RuntimeEnvironment.getApplication() as ConnectionServiceApplication
    /**
     * Read from the application on each access instead of being captured when the test instance is
     * built.
     */
    private val repository get() = app.repository

    /** Room refuses queries on the main thread; writes go through the repository's executor. */
    private fun <T> load(until: (T) -> Boolean = { true }, single: () -> Single<T>): T {
        // The deadline is 30 seconds from the first try.
        val end = System.currentTimeMillis() + 30000
        while (true) {
            // runCatching keeps a failed query, such as an EmptyResultSetException from a row not
            // yet written, from ending the poll early.
            val result = runCatching { single().subscribeOn(Schedulers.io()).blockingGet() }
            // && binds tighter than ||, so the loop returns on a success that passes until, or at
            // the deadline whatever the result. At the deadline getOrThrow rethrows the last
            // failure, so a row that never appears fails the test with the query's own exception.
            if (result.isSuccess && until(result.getOrThrow()) || System.currentTimeMillis() > end) return result.getOrThrow()
            Thread.sleep(20)
        }
    }

    /**
     * Only the address and the time vary; the type and colour are fixed, and the name is built
     * from the address.
     */
    private fun device(address: String, time: Long) =
        RecentDevice(address, "headset $address", BLEDevice.Type.INFINITE, BLEDevice.Color.MINT, time)

    @Test
    fun recentDevicesAreStoredListedAndDeleted() {
        repository.insertRecentDevice(device("A1", 100))
        repository.insertRecentDevice(device("B2", 200))
        assertEquals(BLEDevice.Color.MINT, load { repository.getRecentDevice("A1") }.color)
        // B2, stamped 200, is newer than A1, stamped 100, so B2 is the latest. The until check
        // retries while B2's insert has not landed yet.
        assertEquals("B2", load({ it.address == "B2" }) { repository.getLatestRecentDevice() }.address)
        var listed: List<RecentDevice>? = null
        repository.getAllRecentDevices().observeForever { listed = it }
        val end = System.currentTimeMillis() + 30000
        // Robolectric does not run main-looper messages by itself, so the loop idles the looper to
        // let the LiveData reach the observer.
        while (listed?.size != 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The list is newest first, ordered by lastActivity.
        assertEquals(listOf("B2", "A1"), listed?.map { it.address })

        repository.deleteRecentDevice(device("B2", 200))
        // Once B2 is deleted, A1 is the latest again; the until check waits for the delete to take
        // effect.
        assertEquals("A1", load({ it.address == "A1" }) { repository.getLatestRecentDevice() }.address)
        repository.deleteRecentDeviceById("A1").subscribeOn(Schedulers.io()).blockingAwait()
        // Asking for a missing address makes the Single fail with EmptyResultSetException instead
        // of emitting null.
        assertTrue(runCatching { repository.getRecentDevice("A1").subscribeOn(Schedulers.io()).blockingGet() }
            .exceptionOrNull() is EmptyResultSetException)
    }

    @Test
    fun solarGainsAreStoredAndLoadedPerSerial() {
        repository.insertSolarGain(SolarGainEntry(50, 1.0, 60, "S1"))
        repository.insertSolarGain(SolarGainEntry(120, 2.0, 60, "S1"))
        repository.insertSolarGain(SolarGainEntry(200, 3.0, 60, "S2"))
        // S1 has the timestamps 50 and 120, so its latest is 120. The 200 belongs to S2 and is not
        // counted for S1.
        assertEquals(120L, load({ it == 120L }) { repository.getLatestTimestamp("S1") })
        // For S1 only 120 falls on or after 100; 50 is left out.
        assertEquals(listOf(120L), load { repository.getSolarGainsSince(100, "S1") }.map { it.timestamp })
    }

    @Test
    fun version1DatabaseIsMigratedToVersion2() {
        // The version 1 file is written before this test's first repository call, so the database
        // that opens afterwards starts at schema version 1.
        val file = app.getDatabasePath(AdidasDatabaseConfig.DATABASE_NAME).apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE `recent` (`address` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `color` TEXT NOT NULL, `lastActivity` INTEGER NOT NULL, PRIMARY KEY(`address`))")
            it.execSQL("INSERT INTO recent VALUES ('OLD', 'old headset', 'FREEMAN', 'DARK', 5)")
            // Sets the SQLite user_version, which is how the opening side reads the schema
            // version.
            it.version = 1
        }
        repository.insertSolarGain(SolarGainEntry(300, 1.5, 60, "S3"))
        assertEquals(300L, load { repository.getLatestTimestamp("S3") })
        // The version 1 row survives the migration, and its type text is read back as
        // BLEDevice.Type.FREEMAN.
        assertEquals(BLEDevice.Type.FREEMAN, load { repository.getRecentDevice("OLD") }.type)
    }

    @Test
    fun oldDeviceListIsMigratedIntoRoomOnce() {
        val preferences = CommonPreferences(app)
        preferences.setPreviouslyUsedDevices(
            """[{"type":"DESIR","name":"old one","color":"CORAL","address":"AA:BB"},{"type":"OWENS","name":"no color","address":"CC:DD"}]"""
        )
        DeviceMigrationUtils.migrateDevicesToDatabase(app, repository)

        val migrated = load { repository.getRecentDevice("AA:BB") }
        assertEquals(BLEDevice.Type.DESIR to "old one", migrated.type to migrated.name)
        // The entry without a colour is not migrated, so looking it up fails.
        assertTrue(runCatching { repository.getRecentDevice("CC:DD").subscribeOn(Schedulers.io()).blockingGet() }.isFailure)
        // Clearing the preference afterwards is what keeps the migration from running a second
        // time.
        assertTrue(preferences.getPreviouslyUsedDevices().isNullOrEmpty())
    }
}
