/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics, not served
 * here). Nothing is sent anywhere: each logged event, with the default parameters set before it
 * added as the real service adds them, is kept in memory where a run can read it
 * (getLoggedEvents).
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    private Bundle defaultParameters = new Bundle();

    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle all = new Bundle(defaultParameters);
        if (params != null) {
            all.putAll(params);
        }
        events.add(new Event(name, all));
    }

    public void setDefaultEventParameters(Bundle params) {
        defaultParameters = params == null ? new Bundle() : new Bundle(params);
    }

    public List<Event> getLoggedEvents() {
        return new ArrayList<>(events);
    }
}
