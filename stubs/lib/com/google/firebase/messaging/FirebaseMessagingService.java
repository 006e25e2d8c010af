/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging, not
 * served here): a Service whose onMessageReceived is handed each incoming RemoteMessage.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
