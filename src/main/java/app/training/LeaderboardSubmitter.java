/*
 * Sends one leaderboard entry, built from a session and two user-supplied strings, to a remote API
 * and reports the outcome through a callback. playerName, session and entryTitle must be set
 * before submit, and the two strings pass through sanitize first.
 */
package app.training;

import app.util.DebugLog;

import com.velrazo.croberts.mantis.util.ApiClient;
import com.velrazo.croberts.mantis.util.ApiCallback;

import org.json.JSONObject;

public class LeaderboardSubmitter {
    public interface SubmitCallback {
        void onSuccess();
        void onFailure(String message);
    }

    public String sanitize(String raw) {
        StringBuilder builder = new StringBuilder();
        try {
            for (int i = 0; i < raw.length(); i++) {
                char c = raw.charAt(i);
                if (Character.isLetterOrDigit(c) || Character.isSpaceChar(c) || Character.isWhitespace(c)) {
                    builder.append(c);
                } else {
                    String replacement = String.valueOf(c);
                    if(c < 0 || c > 255){
                        replacement = "\\u" + Integer.toHexString(c);
                    }
                    builder.append(replacement);
                }
            }
            DebugLog.logInfo("Leaderboard", builder.toString());
        } catch(Exception e) {
            DebugLog.logError("Leaderboard", e+"", e);
        }

        return builder.toString();
    }

    public String playerName;
    public Session session;
    public String entryTitle;

    public void submit(final SubmitCallback callback) {
        Account acct = Account.getLeaderboardAccount();

        JSONObject call = new JSONObject();
        // Any exception while filling the request, a null session included, is logged; the
        // remaining keys are skipped, but the request is still sent.
        try {
            call.put("b", acct.getUsername());
            call.put("a", "add");
            call.put("n", sanitize(playerName));
            call.put("s", session.averageScore);
            call.put("t", sanitize(entryTitle));
            call.put("drill_id", session.drillId);
            call.put("time", session.getTimeSeconds());
            call.put("shot_count", session.getShots().size());
        } catch (Exception e) {
            DebugLog.logError("Leaderboard", e+"", e);
        }

        ApiClient client = new ApiClient();
        // The endpoint comes from a system property, with a built-in default.
        client.baseUrl = System.getProperty("mantis.leaderboard.url", "https://leaderboard.example/lead/");
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                DebugLog.logInfo("Leaderboard", response.toString());
                // Success needs code to be the string "200". Otherwise onFailure gets the message
                // field, or the error field when message is empty; a null callback hears nothing.
                if(response.optString("code").equals("200") && callback != null) {
                    callback.onSuccess();
                } else {
                    String message = response.optString("message");
                    if(message.isEmpty()) {
                        message = response.optString("error");
                    }
                    if(callback != null) {
                        callback.onFailure(message);
                    }
                }
            }
        };
        client.request("api.jsp", call);
    }
}
