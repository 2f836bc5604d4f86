package app.training;

import com.velrazo.croberts.mantis.util.ApiClient;
import com.velrazo.croberts.mantis.util.ApiCallback;

import app.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one event record to the "add-event-log" endpoint; the result is only logged.
 */
public abstract class EventLogger {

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
