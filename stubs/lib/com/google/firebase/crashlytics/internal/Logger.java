/*
 * Stand-in for the crash reporter's internal logger (firebase-crashlytics, not served here):
 * writes to android.util.Log under the tag FirebaseCrashlytics.
 */
package com.google.firebase.crashlytics.internal;

import android.util.Log;

public final class Logger {
    private static final Logger DEFAULT = new Logger();
    private static final String TAG = "FirebaseCrashlytics";

    public static Logger getLogger() {
        return DEFAULT;
    }

    public void d(String text) {
        Log.d(TAG, text);
    }

    public void v(String text) {
        Log.v(TAG, text);
    }
}
