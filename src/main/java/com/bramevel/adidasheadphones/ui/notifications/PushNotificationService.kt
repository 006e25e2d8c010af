/*
 * Turns each incoming Firebase message into an app broadcast with the show_notification action.
 * The broadcast carries the notification's title and body, both null when the message has no
 * notification part, and the PUSH type value 0, so a receiver can build the dialog from those
 * extras.
 */
package com.bramevel.adidasheadphones.ui.notifications

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class PushNotificationService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val title = remoteMessage.notification?.title
        val body = remoteMessage.notification?.body
        val intent = Intent(NotificationConstants.ACTION_SHOW_NOTIFICATION)
        intent.putExtra(NotificationConstants.EXTRA_TITLE, title)
        intent.putExtra(NotificationConstants.EXTRA_BODY, body)
        intent.putExtra(NotificationConstants.EXTRA_TYPE, NotificationDialog.Type.PUSH.value)
        sendBroadcast(intent)
    }
}
