/*
 * The app's Application: builds what the screens, workers and services share (the Room database
 * and its repository, analytics) and keeps the headset service bound for the life of the process.
 */
package com.bramevel.adidasheadphones

import android.app.Application
import androidx.room.Room
import com.bramevel.adidasheadphones.analytics.Analytics
import com.bramevel.adidasheadphones.analytics.AnalyticsTracker
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.room.AdidasDatabase
import com.bramevel.adidasheadphones.model.room.AdidasDatabaseConfig
import com.bramevel.adidasheadphones.model.room.AdidasRepository
import com.bramevel.adidasheadphones.utils.DeviceMigrationUtils
import com.bramevel.adidasheadphones.utils.log.initLogging

class ConnectionServiceApplication : Application() {

    lateinit var database: AdidasDatabase
        private set
    lateinit var repository: AdidasRepository
        private set
    lateinit var analyticsTracker: AnalyticsTracker
        private set

    val analytics: Analytics
        get() = analyticsTracker

    override fun onCreate() {
        super.onCreate()
        initLogging()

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
    }
}
