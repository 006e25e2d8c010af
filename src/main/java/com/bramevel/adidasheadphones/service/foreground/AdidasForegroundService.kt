/*
 * Runs as a started foreground service. startService asks the system to start it, each
 * onStartCommand creates the channel and promotes the service with its notification, and
 * stopService ends it. Binding is refused, so the companion's two functions are the only way to
 * control it.
 */
package com.bramevel.adidasheadphones.service.foreground

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.utils.NotificationHelper

/**
 * Keeps the app's process in the foreground, with its ongoing notification, while the headset
 * screens are open, so the connection survives the app going to the background.
 */
class AdidasForegroundService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NotificationHelper.createNotificationChannel(this, CHANNEL_ID, getString(R.string.app_name))
        val notification = NotificationHelper.buildNotification(
            this,
            CHANNEL_ID,
            getString(R.string.app_name),
            getString(R.string.foreground_service_text),
            NotificationHelper.createHomePendingIntent(this)
        )
        // Called on every start command with the same NOTIFICATION_ID, so repeated starts replace
        // the notification instead of adding another.
        startForeground(NOTIFICATION_ID, notification)
        // START_STICKY lets the system recreate the service after killing it. The intent is then
        // null, which this method never reads.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val CHANNEL_ID = "adidasHeadphonesForegroundChannel"
        const val NOTIFICATION_ID = 1

        fun startService(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, AdidasForegroundService::class.java))
        }

        fun stopService(context: Context) {
            context.stopService(Intent(context, AdidasForegroundService::class.java))
        }
    }
}
