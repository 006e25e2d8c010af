package com.bramevel.adidasheadphones.ui.home

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.bramevel.adidasheadphones.service.BLEService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What Android does for the app at its start and Robolectric does not: the Application's bindService reaches BLEService. */
object HomeHost {
    fun bindService(): BLEService {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(BLEService::class.java).create().get()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app).boundServiceConnections.single()
            .onServiceConnected(ComponentName(app, BLEService::class.java), service.onBind(Intent()))
        return service
    }
}
