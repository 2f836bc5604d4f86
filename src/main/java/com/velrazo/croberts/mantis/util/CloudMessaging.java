/*
 * Firebase push handler that inherits token storage from FirebaseInstanceIdService. It logs send
 * results, passes groups pushes to SocialManager, and only logs admin testing pushes. All other
 * pushes are ignored.
 */
package com.velrazo.croberts.mantis.util;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.social.SocialManager;

import java.util.Map;

import app.util.DebugLog;

public class CloudMessaging extends FirebaseInstanceIdService {

    private String TAG = "CloudMessaging";

    @Override
    public void onMessageSent(String msgId) {
        DebugLog.logInfo(TAG, "FCM reports message " + msgId + "sent");
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        DebugLog.logError(TAG, "" + exception, exception);
    }

    /**
     * Missing keys become empty strings; only "groups" messages lead to any action, by being
     * passed to SocialManager with the full data map.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        DebugLog.logInfo(TAG, "onMessageReceived");

        // The push payload map; model and method are read from it as strings.
        Map data = remoteMessage.getData();

        String model = (String) data.get("model");
        if (model == null) {
            model = "";
        }

        String method = (String) data.get("method");
        if (method == null) {
            method = "";
        }

        if (model.equals("admin")) {
            if (method.equals("testing")) {
                DebugLog.logInfo(TAG, model + "." + method);
            }
        } else if (model.equals("groups")) {
            SocialManager.getInstance().handlePush(method, data);
        }

        DebugLog.logInfo(TAG, "Done with message");
    }
}
