/*
 * Keeps the settings of an external simulator link, loaded from shared preferences into a single
 * lazily created instance and written back by each setter. When the link is active, has an
 * endpoint long enough to be valid and holds an unexpired check-in, each recorded shot is posted
 * as JSON with the app UUID and code to that endpoint. confirmStatus asks the API whether the link
 * is allowed and, if so, stores a check-in good for one day.
 */
package app.training;

import android.content.SharedPreferences;

import java.util.UUID;

import org.json.JSONObject;

import app.core.DataController;
import app.util.DebugLog;
import app.util.FeatureUnlocks;
import app.util.PrefsStore;
import com.velrazo.croberts.mantis.util.ApiClient;
import com.velrazo.croberts.mantis.util.ApiCallback;

public class Simulator {
    private static Simulator instance;
    /**
     * Shot count at which a finished session is closed and a new one started.
     */
    private int minShots = 50;
    public int minEndpointLength = 10;
    private String code = "";
    private String endpoint = "";
    private String appUuid;
    private boolean enabled = false;
    /**
     * Epoch-millisecond time at which the check-in expires; 0 means none was ever granted.
     */
    private long checkInTime = 0;

    public static Simulator getInstance() {
        if (instance == null)
            instance = new Simulator();
        return instance;
    }

    private Simulator() {
        SharedPreferences preferences = PrefsStore.getPreferences();
        // Without preferences every field keeps its default, so the link starts disabled with no
        // endpoint, code, UUID or check-in.
        if (preferences == null)
            return;
        this.enabled = preferences.getBoolean("simulator_mode", false);
        this.appUuid = preferences.getString("simulator_app_uuid", null);
        this.endpoint = preferences.getString("simulator_endpoint", "");
        this.code = preferences.getString("simulator_code", "");
        this.checkInTime = preferences.getLong("simulator_check_in", 0);
    }

    public void onSessionFinished(Shot lastShot, Session session) {
        // Only isAllowed is checked here, not enabled, so this runs whenever the external unlock
        // is present and the session has at least minShots shots.
        if (this.isAllowed()) {
            if (session.getShotCount() >= minShots) {
                DataController ctrl = DataController.getInstance();
                ctrl.stopRecording();
                ctrl.endSession();
                ctrl.start();
            }
        }
    }

    public String getAppUuid() {
        // Created once, stored in preferences and reused by later reports; the assignment inside
        // the call sets the field before the value is saved.
        if (appUuid == null)
            PrefsStore.putString2("simulator_app_uuid", appUuid = UUID.randomUUID().toString());
        return appUuid;
    }

    public String getCode() {
        return code;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public boolean isEndpointValid() {
        // Strictly longer than minEndpointLength: a 10-character endpoint is kept by setEndpoint
        // yet fails here, while 11 characters pass.
        return endpoint.length() > minEndpointLength;
    }

    public boolean isCheckedIn() {
        if (checkInTime == 0)
            return false;
        // True until the stored expiry passes.
        return checkInTime > System.currentTimeMillis();
    }

    public boolean isAllowed() {
        return FeatureUnlocks.isExternal();
    }

    public boolean isActive() {
        return this.enabled && this.isAllowed();
    }

    public void onShotRecorded(Shot shot) {
        this.reportShot(shot);
    }

    public void reportShot(Shot lastShot) {
        if (!isActive() || !isEndpointValid() || !isCheckedIn())
            return;
        JSONObject obj = new JSONObject();
        // A failure while building the payload is logged, and the request is still sent with
        // whatever fields were set.
        try {
            obj.put("shot", lastShot.toJson());
            obj.put("app_uuid", getAppUuid());
            obj.put("simulator_code", getCode());
        } catch (Exception e) {
            DebugLog.logError("DataController", "" + e, e);
        }
        ApiClient client = new ApiClient();
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The response is only logged; nothing in this object changes.
                DebugLog.logInfo("ExternalUser", "Returning from API: " + response.toString());
            }
        };
        client.requestRoot(getEndpoint(), obj);
    }

    public void setCode(String code) {
        this.code = code;
        PrefsStore.putString2("simulator_code", code);
    }

    public void setEndpoint(String endpoint) {
        // Strings shorter than minEndpointLength are stored as empty.
        if (endpoint.length() < minEndpointLength)
            endpoint = "";
        this.endpoint = endpoint;
        PrefsStore.putString2("simulator_endpoint", endpoint);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        PrefsStore.putBoolean2("simulator_mode", enabled);
    }

    public void confirmStatus(final ApiCallback.ResponseListener callback) {
        Account act = Account.getCurrent();
        // Guests and inactive links get an empty JSON response right away, with no request and no
        // change to checkInTime.
        if (act.isGuest() || !this.isActive()) {
            if (callback != null)
                callback.onResponse(new JSONObject());
            return;
        }
        JSONObject param = new JSONObject();

        ApiClient client = new ApiClient();
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optBoolean("allowed")) {
                    // 24 h × 60 min × 60 s × 1000 ms is 86,400,000 ms, so the check-in lasts one
                    // day from this response; a response without allowed set to true leaves the
                    // old expiry in place.
                    checkInTime = System.currentTimeMillis() + (24 * 60 * 60 * 1000);
                    PrefsStore.putLong2("simulator_check_in", checkInTime);
                }
                if (callback != null)
                    callback.onResponse(response);
            }
        };
        client.request("confirm-simulator-status", param);
    }
}
