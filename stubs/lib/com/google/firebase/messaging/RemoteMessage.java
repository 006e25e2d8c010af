/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging, not served here):
 * a push message with an optional notification part (title, body).
 */
package com.google.firebase.messaging;

public final class RemoteMessage {
    private final Notification notification;

    public RemoteMessage(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
