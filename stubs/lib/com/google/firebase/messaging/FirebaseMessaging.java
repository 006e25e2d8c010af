/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging, not served
 * here): keeps the auto-init switch; no token is fetched.
 */
package com.google.firebase.messaging;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private volatile boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }
}
