/*
 * Runs the three solar workers once each outside WorkManager, against a simulated headset and the
 * app's repository. params builds WorkerParameters by hand; its progress and foreground updaters
 * hand back a future that is already resolved. run calls startWork directly and polls until the
 * returned future is done. The init block stores the headset as the current device with serial
 * SN-1 before every test. Each test then checks what its worker left behind: either gains saved
 * for SN-1, which gains reads back by blocking on the io scheduler, or a notification title built
 * from the stored gains.
 */
package com.bramevel.adidasheadphones.service

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.bramevel.adidasheadphones.ConnectionServiceApplication
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.room.entity.SolarGainEntry
import com.bramevel.adidasheadphones.model.workmanager.PlayTimeDailyNotification
import com.bramevel.adidasheadphones.model.workmanager.PlayTimeWeeklyNotification
import com.bramevel.adidasheadphones.model.workmanager.SolarDataSync
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import host.ble.ShadowHeadsetDevice
import host.ble.ShadowHeadsetGatt
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetGatt::class, ShadowHeadsetDevice::class])
class SolarWorkersTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own advertising headset,
     * and tearDown detaches it.
     */
    private val headset = BleHost.start(typeValue = 13).apply { startAdvertising() }
    private val app = RuntimeEnvironment.getApplication() as ConnectionServiceApplication
    /**
     * Uses BleHost's id and address so that the stored current device is the simulated headset.
     */
    private val device = BLEDevice(BLEDevice.Type.INFINITE, "Solar", BLEDevice.Color.DARK, BleHost.DEVICE_ID, BleHost.ADDRESS)

    /**
     * Runs while the instance is built, so it runs before each test body; SN-1 is the serial that
     * gains queries and the inserted entries use.
     */
    init {
        CommonPreferences(app).saveCurrentDevice(device)
        CommonPreferences(app).setSerialForDevice(device.deviceId, "SN-1")
    }

    @After
    fun tearDown() = headset.detach()

    private fun params(): WorkerParameters {
        // Resolved at creation, so any progress or foreground update the worker requests completes
        // at once.
        val done = androidx.concurrent.futures.ResolvableFuture.create<Void>().apply { set(null) }
        val executor = Executors.newSingleThreadExecutor()
        return WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0, executor,
            WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> done }, { _, _, _ -> done })
    }

    /**
     * The get timeout is only a guard: waitFor has already seen the future finish, and get still
     * rethrows a failure raised inside the work.
     */
    private fun run(worker: ListenableWorker): ListenableWorker.Result {
        val future = worker.startWork()
        BleHost.waitFor(what = "work") { future.isDone }
        return future.get(1, TimeUnit.SECONDS)
    }

    private fun gains() = app.repository.getSolarGainsSince(0, "SN-1").subscribeOn(Schedulers.io()).blockingGet()

    @Test
    fun solarGainsAreSyncedFromTheHeadset() {
        // Idling the main looper lets the application's pending bindService call be recorded;
        // single throws unless exactly one connection is bound.
        val service = Robolectric.buildService(BLEService::class.java).create().get()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app).boundServiceConnections.single()
            .onServiceConnected(ComponentName(app, BLEService::class.java), service.onBind(Intent()))

        // The worker can return success before the repository write lands, so the next line polls
        // for both rows.
        assertEquals(ListenableWorker.Result.success(), run(SolarDataSync(app, params())))
        BleHost.waitFor(what = "saved gains") { gains().size == 2 }
        // Gains are rounded to one decimal and sorted, so float noise and storage order don't
        // matter; for example, 11.96 becomes round(119.6) = 120, which is 12.0.
        assertEquals(listOf(12.0, 34.0), gains().map { Math.round(it.gain * 10) / 10.0 }.sortedBy { it })
        service.stopConnectivity()
    }

    @Test
    fun dailyPlaytimeNotificationShowsTheComputedHours() {
        // 0.02295 mAh of gain in the last day is 2.7 hours of playtime.
        app.repository.insertSolarGain(SolarGainEntry(System.currentTimeMillis() - 3_600_000, 0.02295, 3600, "SN-1"))
        // The insert may complete on another thread, so the worker only runs once the row can be
        // read back.
        BleHost.waitFor(what = "stored gain") { gains().isNotEmpty() }

        assertEquals(ListenableWorker.Result.success(), run(PlayTimeDailyNotification(app, params())))
        // The daily and weekly workers post under different notification ids, 3 and 4, which these
        // lookups follow.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(3)
        assertEquals(true, shadowOf(notification).contentTitle.contains("2 h 30 m"))
    }

    @Test
    fun weeklyPlaytimeNotificationCountsTheLastSevenDays() {
        // 0.01275 mAh three days ago and 0.0102 mAh an hour ago: 2.7 hours this week.
        val now = System.currentTimeMillis()
        // Three days back still falls inside the seven-day window that the weekly worker sums.
        app.repository.insertSolarGain(SolarGainEntry(now - 3 * 86_400_000L, 0.01275, 3600, "SN-1"))
        app.repository.insertSolarGain(SolarGainEntry(now - 3_600_000, 0.0102, 3600, "SN-1"))
        BleHost.waitFor(what = "stored gains") { gains().size == 2 }

        assertEquals(ListenableWorker.Result.success(), run(PlayTimeWeeklyNotification(app, params())))
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(4)
        assertEquals("The sun gave you 2 h 30 m this week", shadowOf(notification).contentTitle)
        // `now` is taken before the worker runs, so a last-weekly time stamped during the run is
        // at least `now`.
        assertEquals(true, CommonPreferences(app).getSolarLastWeekly() >= now)
    }
}
