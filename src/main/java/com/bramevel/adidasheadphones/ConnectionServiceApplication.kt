/*
 * The app's Application: builds what the screens, workers and services share (the Room database
 * and its repository, analytics) and keeps the headset service bound for the life of the process.
 */
package com.bramevel.adidasheadphones

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.room.Room
import com.bramevel.adidasheadphones.analytics.AnalyticsTracker
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.room.AdidasDatabase
import com.bramevel.adidasheadphones.model.room.AdidasDatabaseConfig
import com.bramevel.adidasheadphones.model.room.AdidasRepository
import com.bramevel.adidasheadphones.service.BLEService
import com.bramevel.adidasheadphones.utils.DeviceMigrationUtils
import com.bramevel.adidasheadphones.utils.log.initLogging
import com.sydalio.android.Sydalio
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

open class ConnectionServiceApplication : Application() {

    lateinit var database: AdidasDatabase
        private set
    lateinit var repository: AdidasRepository
        private set
    lateinit var analyticsTracker: AnalyticsTracker
        private set

    val analytics: AnalyticsTracker
        get() = analyticsTracker

    private var bleService: BLEService? = null
    private val serviceStatus: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            bleService = (binder as? BLEService.LocalBinder)?.getService()
            serviceStatus.onNext(bleService != null)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            bleService = null
            serviceStatus.onNext(false)
        }
    }

    fun getBleService(): BLEService? = bleService

    fun observeServiceStatus(): Observable<Boolean> = serviceStatus.hide()

    override fun onCreate() {
        super.onCreate()
        initLogging()
        // The translation SDK starts with the application context, reading its host from the
        // SydalioHost meta-data and the app's id and secret from res/raw/sydalio_settings.
        Sydalio.initialize(this)

        database = Room.databaseBuilder(this, AdidasDatabase::class.java, AdidasDatabaseConfig.DATABASE_NAME)
            .addMigrations(AdidasDatabaseConfig.getMigration1To2())
            .build()
        repository = AdidasRepository(database)
        analyticsTracker = AnalyticsTracker(this)
        analyticsTracker.setAnalyticsEnabled(
            CommonPreferences(this).getQualityProgramState() == CommonPreferences.QualityProgramState.ACCEPTED
        )

        // The device list older versions kept in preferences moves into the database once.
        DeviceMigrationUtils.migrateDevicesToDatabase(this, repository)

        bindService(Intent(this, BLEService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }
}
