/*
 * Keeps the Firebase messaging token in preferences and sends it to the server. onNewToken stores
 * each new token under FIREBASE_TOKEN. registerToken and unregisterToken later read that stored
 * value and post it to register-GCM or unregister-GCM, so neither sends anything until a token has
 * been stored.
 */
package com.velrazo.croberts.mantis.util;

import android.util.Log;

import app.training.Account;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;

import app.util.DebugLog;
import app.util.PrefsStore;

public class FirebaseInstanceIdService extends FirebaseMessagingService {

    private static String TAG = "FirebaseInstanceIdService";

    /**
     * Returns an empty string when no token has been stored, and both senders treat that as no
     * token.
     */
    public static String getStoredToken() {
        return PrefsStore.getString("FIREBASE_TOKEN", "");
    }

    /**
     * Guest accounts are skipped here. unregisterToken has no guest check and sends the stored
     * token for any account.
     */
    public static void registerToken() {
        if (Account.getCurrent().isGuest()) {
            return;
        }

        final String token = getStoredToken();
        if (token.length() == 0) {
            DebugLog.logInfo(TAG, "Token not found");
            return;
        }

        JSONObject params = new JSONObject();

        try {
            params.put("token", token);
        } catch (Exception e) {
            DebugLog.logError(TAG, "" + e, e);
        }

        DebugLog.logInfo(TAG, token);

        ApiClient client = new ApiClient();
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject e) {
                if (e.optBoolean("success")) {
                    DebugLog.logInfo(TAG, "We are registered to GCM");
                } else {
                    DebugLog.logInfo(TAG, "Failed to register to GCM: " + e.optString("error"));
                }
            }
        };
        // A relative path, which ApiClient resolves against its base URL.
        client.request("register-GCM", params);
    }

    public static void unregisterToken() {
        final String token = getStoredToken();
        if (token.length() == 0) {
            DebugLog.logInfo(TAG, "Token not found");
            return;
        }

        JSONObject params = new JSONObject();

        try {
            params.put("token", token);
        } catch (Exception e) {
            DebugLog.logError(TAG, "" + e, e);
        }

        ApiClient client = new ApiClient();
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject e) {
                if (e.optBoolean("success")) {
                    DebugLog.logInfo(TAG, "We are unregistered to GCM");
                } else {
                    DebugLog.logInfo(TAG, "Failed to unregister to GCM: " + e.optString("error"));
                }
            }
        };
        client.request("unregister-GCM", params);
    }

    /**
     * A new token is only logged and stored here; it reaches the server only on a later
     * registerToken call.
     */
    @Override
    public void onNewToken(String s)
    {
        super.onNewToken(s);
        Log.e("newToken", s);
        PrefsStore.putString("FIREBASE_TOKEN", s);
    }
}
