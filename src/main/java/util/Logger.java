/*
 * Static logging front end that writes every message under one tag through Android's Log.println.
 * The threshold and the printError switch are process-wide static fields read on each call, so a
 * change made anywhere applies to all later messages. Every level-named method hands its level to
 * print, which filters first, then formats, then decides whether to append a stack trace.
 */
package util;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * The SDK's log: printf-style messages at Android log levels (2 verbose … 7 assert). Messages below
 * the level are dropped; a Throwable given as last argument is logged with its stack trace when
 * printError is on.
 */
public final class Logger {
    public static final String TAG = "Sydalio";
    /**
     * The default threshold is INFO (4), so verbose and debug output is dropped until the level is
     * lowered.
     */
    private static int logLevel = Log.INFO;
    private static boolean printError = false;

    private Logger() {
    }

    public static void init(Context context) {
        Log.d(TAG, "Logger ready for " + context.getPackageName());
    }

    public static String getVersion() {
        return com.sydalio.android.Sydalio.getVersion();
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /** Accepts a level name (verbose, debug, info, warn, error) or number; null keeps the level. */
    public static void setLogLevel(String level) {
        if (level == null) {
            return;
        }
        String[] names = {"verbose", "debug", "info", "warn", "error", "assert"};
        // The name match ignores case and surrounding spaces. The index maps onto consecutive
        // Android constants: "warn" sits at index 3 and gives 2 + 3 = 5 = Log.WARN, and "assert"
        // gives 7.
        int index = Arrays.asList(names).indexOf(level.trim().toLowerCase());
        if (index >= 0) {
            logLevel = Log.VERBOSE + index;
        } else {
            try {
                // Any integer is stored unchecked; a value of 7 or more silences every method
                // here, because ERROR (6) is the highest level print is given.
                logLevel = Integer.parseInt(level.trim());
            } catch (NumberFormatException e) {
                // An unreadable value leaves the level unchanged, and this warning itself passes
                // the same filter.
                warn("Unknown log level %s", level);
            }
        }
    }

    public static boolean isPrintError() {
        return printError;
    }

    public static void setPrintError(boolean print) {
        printError = print;
    }

    public static void verbose(String format, Object... args) {
        print(Log.VERBOSE, format, args);
    }

    public static void debug(String format, Object... args) {
        print(Log.DEBUG, format, args);
    }

    public static void info(String format, Object... args) {
        print(Log.INFO, format, args);
    }

    public static void log(String format, Object... args) {
        print(Log.INFO, format, args);
    }

    public static void warn(String format, Object... args) {
        print(Log.WARN, format, args);
    }

    public static void warnFormatted(String format, Object... args) {
        print(Log.WARN, format, args);
    }

    public static void error(String format, Object... args) {
        print(Log.ERROR, format, args);
    }

    private static void print(int level, String format, Object... args) {
        // With the default INFO, a debug call (3 < 4) returns here before any formatting work is
        // done.
        if (level < logLevel) {
            return;
        }
        String message = format;
        // Arguments are applied only when the format contains a %, so a plain message passed with
        // arguments is logged without them.
        if (args != null && args.length > 0 && format != null && format.contains("%")) {
            try {
                message = String.format(format, args);
            } catch (IllegalFormatException e) {
                // A placeholder mismatch such as "%d" given a String would throw, so the raw
                // format is logged with the argument list instead.
                message = format + " " + Arrays.toString(args);
            }
        }
        // A trailing Throwable is also consumed by String.format; with printError off, only its
        // formatted text appears.
        Throwable error = args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
        if (error != null && printError) {
            Log.println(level, TAG, message + '\n' + Log.getStackTraceString(error));
        } else {
            // String.valueOf logs a null format as the text "null".
            Log.println(level, TAG, String.valueOf(message));
        }
    }
}
