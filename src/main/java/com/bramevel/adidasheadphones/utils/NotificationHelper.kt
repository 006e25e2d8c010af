/*
 * Posts plain notifications. A caller creates the channel once, then showNotification builds a
 * title and text notification on that channel and posts it under an id. createHomePendingIntent
 * supplies a tap action that opens the launcher screen.
 */
package com.bramevel.adidasheadphones.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bramevel.adidasheadphones.R

/**
 * Posts the app's notifications: channels, a plain title/text notification and the intent that
 * opens the home screen when one is tapped.
 */
object NotificationHelper {

    fun createNotificationChannel(context: Context, channelId: String, channelName: String) {
        // Creating a channel whose id already exists adds no second channel.
        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    /**
     * Auto-cancel removes the notification once its content intent is tapped.
     */
    fun buildNotification(
        context: Context,
        channelId: String,
        title: String,
        text: String,
        contentIntent: PendingIntent? = null
    ) = NotificationCompat.Builder(context, channelId)
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(title)
        .setContentText(text)
        .setContentIntent(contentIntent)
        .setAutoCancel(true)
        .build()

    fun showNotification(
        context: Context,
        channelId: String,
        notificationId: Int,
        title: String,
        text: String,
        contentIntent: PendingIntent? = null
    ) {
        val notificationManager = NotificationManagerCompat.from(context)
        // With notifications switched off for the app, nothing is posted and no error is raised.
        // Posting again under the same notificationId replaces the earlier notification.
        if (notificationManager.areNotificationsEnabled()) {
            @Suppress("MissingPermission")
            notificationManager.notify(
                notificationId, buildNotification(context, channelId, title, text, contentIntent)
            )
        }
    }

    /**
     * Opens the launcher screen (the home screen) on top of a fresh task.
     */
    fun createHomePendingIntent(context: Context): PendingIntent {
        // Without a launcher activity, this falls back to an intent that names only the package.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent().setPackage(context.packageName)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Request code 0 with an equal intent makes repeated calls return the same PendingIntent.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    }
}
