package app.util;

import android.util.Log;

/**
 * The app's logger, over android.util.Log. The short names (i, e, log, debug, error,
 * logException) are the same calls under the spellings some files use.
 */
public class DebugLog {

    public static void logInfo(String tag, String message) {
        // All the aliases below end in logInfo, logDebug or logError, so a change here reaches
        // every spelling.
        Log.i(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message, Throwable error) {
        // Log.e prints the throwable's stack trace after the message.
        Log.e(tag, message, error);
    }

    public static void i(String tag, String message) {
        logInfo(tag, message);
    }

    public static void log(String tag, String message) {
        logInfo(tag, message);
    }

    public static void debug(String tag, String message) {
        logDebug(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        logError(tag, message, error);
    }

    public static void error(String tag, String message, Throwable error) {
        logError(tag, message, error);
    }

    public static void logException(String tag, String message, Throwable error) {
        logError(tag, message, error);
    }
}
