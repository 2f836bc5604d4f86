package app.training;

import com.velrazo.croberts.mantis.util.ApiClient;
import com.velrazo.croberts.mantis.util.ApiCallback;

import app.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one event record to the "add-event-log" endpoint; the result is only logged. The shared
 * instance also collects a timed log of connection steps that flush sends as one record.
 */
public class EventLogger {

    private static EventLogger instance;
    private StringBuilder lines = new StringBuilder();
    private String markName = "start";
    private long markTime = System.currentTimeMillis();

    public static EventLogger getInstance() {
        if (instance == null) {
            instance = new EventLogger();
        }
        return instance;
    }

    /**
     * Appends a line with the time since the last mark.
     */
    public void log(String message) {
        lines.append(System.currentTimeMillis() - markTime).append(" ms after ").append(markName)
                .append(": ").append(message).append("\n");
    }

    /**
     * Times the following lines from now, under the given name.
     */
    public void mark(String name) {
        markName = name;
        markTime = System.currentTimeMillis();
        log("mark");
    }

    /**
     * Sends the collected lines as one event record and starts a new log.
     */
    public void flush() {
        if (lines.length() == 0) {
            return;
        }
        logEvent("INFO", "CONNECTION_LOG", "Android", markName, "connection log", lines.toString());
        lines = new StringBuilder();
    }

    public static void logEvent(String logType, String code1, String code2, String code3, String message, String details) {
        JSONObject params = new JSONObject();
        try {
            params.put("log_type", logType);
            params.put("code1", code1);
            params.put("code2", code2);
            params.put("code3", code3);
            params.put("message", message);
            params.put("details", details);
        }
        catch (JSONException e) {
            DebugLog.logError("EventLog", "" + e, e);
        }

        ApiClient api = new ApiClient();
        api.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                // A missing or false "success" field counts as a failure.
                if (json.optBoolean("success")) {
                    DebugLog.logInfo("EventLog", "EventLog add success!");
                }
                else {
                    DebugLog.logDebug("EventLog", "FAILED TO LOG EVENT");
                }
            }
        };
        api.request("add-event-log", params);
    }
}
