/*
 * Static front end over android.util.Log that formats messages with String.format and writes them
 * under the tag ImageLoader.d. loggingEnabled gates all output and debugEnabled gates debug
 * messages only; both are volatile, so a change made on one thread is seen by logging threads.
 */
package imaging;

import android.util.Log;

import app.postprocess.ImageLoader;

public abstract class Logger {

    private static volatile boolean loggingEnabled = true;
    private static volatile boolean debugEnabled;


    public static void logDebug(String formatString, Object... args) {
        if (debugEnabled) {
            println(Log.DEBUG, null, formatString, args);
        }
    }

    public static void logError(String formatString, Object... args) {
        println(Log.ERROR, null, formatString, args);
    }

    public static void logThrowable(Throwable throwable) {
        // With a null message, println logs the throwable's own message.
        println(Log.ERROR, throwable, null);
    }

    public static void logInfo(String formatString, Object... args) {
        println(Log.INFO, null, formatString, args);
    }

    private static void println(int priority, Throwable t, String message, Object... args) {
        if (!loggingEnabled) return;

        // Formatting runs only when arguments are given, so a message holding a literal % with no
        // args is logged as is.
        if (args.length > 0) {
            message = String.format(message, args);
        }

        String log;
        if (t != null) {
            if (message == null) {
                message = t.getMessage();
            }
            // The message is followed by the stack trace on the next line.
            log = String.format("%1$s\n%2$s", message, Log.getStackTraceString(t));
        } else {
            log = message;
        }

        Log.println(priority, ImageLoader.d, log);
    }

    public static void logWarn(String formatString, Object... args) {
        println(Log.WARN, null, formatString, args);
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        Logger.debugEnabled = debugEnabled;
    }
}
