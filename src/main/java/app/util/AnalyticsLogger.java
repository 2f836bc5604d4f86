/*
 * Events are a name plus a Bundle of parameters flattened into one info line; logDisconnect and
 * logSessionTrained build their Bundles and hand them, with the context DataController holds, to
 * logEvent.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;

import app.core.DataController;
import app.training.Session;

/**
 * Usage events. No analytics service is linked into this build, so each event is written to the
 * log with its parameters.
 */
public class AnalyticsLogger {

    private static final String TAG = "Analytics";

    public static void logEvent(Context context, String name, Bundle params) {
        // The line is the name followed by a space and key=value for each parameter, e.g.
        // disconnect reason=timeout; a null Bundle leaves only the name.
        StringBuilder sb = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) {
                sb.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        DebugLog.logInfo(TAG, sb.toString());
    }

    public static void logDisconnect(String reason) {
        Bundle params = new Bundle();
        params.putString("reason", reason);
        // A null reason is stored as is and printed as null in the line.
        logEvent(DataController.getInstance().context, "disconnect", params);
    }

    public static void logSessionTrained(Session session) {
        Bundle params = new Bundle();
        params.putInt("drill_id", session.drillId);
        params.putInt("shot_count", session.getShotCount());
        logEvent(DataController.getInstance().context, "session_trained", params);
    }
}
