/*
 * Log calls of the archive code: formats the message with String.format and writes it at error
 * level; a Throwable passed as the last argument is logged with its stack trace.
 */
package app;

import android.util.Log;

public final class Logger {
    private static final String TAG = "app";

    private Logger() {
    }

    public static void error(String format, Object... args) {
        Object last = args.length > 0 ? args[args.length - 1] : null;
        Log.e(TAG, String.format(format, args), last instanceof Throwable ? (Throwable) last : null);
    }
}
