package app.bluetooth;

import android.os.SystemClock;

import app.util.DebugLog;

/**
 * Timeline of the connection: log lines are kept with the time since the last mark and written to
 * the debug log on flush.
 */
public class EventLogger
{
    private static EventLogger instance;

    private String TAG = "EventLogger";
    private String markName = "start";
    /**
     * Set when the instance is created, so lines logged before any mark are timed from that moment
     * under the name "start".
     */
    private long markTime = SystemClock.elapsedRealtime();
    private StringBuilder lines = new StringBuilder();

    public static EventLogger getInstance()
    {
        if (instance == null)
            instance = new EventLogger();

        return instance;
    }

    //Later log lines are timed from this mark
    public void mark(String name)
    {
        markName = name;
        markTime = SystemClock.elapsedRealtime();
        log("mark " + name);
    }

    public void log(String message)
    {
        // elapsedRealtime keeps counting while the phone sleeps, so gaps during deep sleep still
        // show in the times.
        long elapsed = SystemClock.elapsedRealtime() - markTime;
        // A line reads, for example, "connect +120ms: services found".
        lines.append(markName).append(" +").append(elapsed).append("ms: ").append(message).append("\n");
    }

    //Writes the kept lines to the debug log and starts over
    public void flush()
    {
        // An empty buffer writes nothing, so a flush with no new lines leaves no blank entry.
        if (lines.length() == 0)
            return;

        DebugLog.logInfo(TAG, lines.toString());
        lines = new StringBuilder();
    }
}
