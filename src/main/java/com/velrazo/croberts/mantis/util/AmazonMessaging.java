/*
 * Handles Amazon Device Messaging callbacks. Registration stores the new token in BuildFlags and
 * posts it to register-ADM/, and unregistration posts it to unregister-ADM/. Incoming pushes are
 * dispatched on their model and method extras. Only an admin testing push has a visible effect, a
 * notification shown when the app is not in the foreground, and every groups method is only
 * logged.
 */
package com.velrazo.croberts.mantis.util;

import androidx.core.app.NotificationCompat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.training.Account;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.MainActivity;

import org.json.JSONObject;

import app.util.BuildFlags;
import app.util.DebugLog;

public class AmazonMessaging extends ADMMessageHandlerBase {

    /**
     * Missing model or method extras become empty strings, so the equals checks never see null.
     * Any unknown model or method is logged and dropped.
     */
    protected void onMessage(Intent intent) {
        DebugLog.logInfo(TAG, "onMessage");
        final Bundle extras = intent.getExtras();

        String model = extras.getString("model");
        if (model == null) {
            model = "";
        }

        String method = extras.getString("method");
        if (method == null) {
            method = "";
        }

        if (model.equals("admin")) {
            if (method.equals("testing")) {
                DebugLog.logInfo(TAG, model + "." + method);
                showNotification("Testing", "Testing Message!", "admin", extras);
            } else {
                DebugLog.logInfo(TAG, model + ": I do not know how to handle this");
            }
        } else if (model.equals("groups")) {
            if (method.equals("addFollower")) {
                DebugLog.logInfo(TAG, model + "." + method);
            } else if (method.equals("addMember")) {
                DebugLog.logInfo(TAG, model + "." + method);
            } else if (method.equals("addFollowerRequest")) {
                DebugLog.logInfo(TAG, model + "." + method);
            } else if (method.equals("addGroup")) {
                DebugLog.logInfo(TAG, model + "." + method);
            } else {
                DebugLog.logInfo(TAG, model + ": I do not know how to handle this");
            }
        } else {
            DebugLog.logInfo(TAG, "I do not know how to handle this");
        }

        DebugLog.logInfo(TAG, "Done with message");
    }

    /**
     * Returns at once while the app is in the foreground. Tapping the notification opens
     * MainActivity with the push extras. FLAG_ONE_SHOT lets the PendingIntent fire once, and
     * FLAG_IMMUTABLE keeps its intent from being altered when it is sent.
     */
    private void showNotification(String title, String message, String model, Bundle extras) {
        if (BuildFlags.appInForeground) {
            return;
        }

        DebugLog.logInfo(TAG, "I am in the background");

        try {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extras", extras);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String channelId = "messages";
            // Notification channels exist only from Android O. Creating a channel with an id that
            // already exists does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "Messages", NotificationManager.IMPORTANCE_DEFAULT);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.logo_small)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The model string is the tag and 0 the id, so a new notification for the same model
            // replaces the earlier one.
            notificationManager.notify(model, 0 /* ID of notification */, notificationBuilder.build());
        } catch (Exception e) {
            DebugLog.logError(TAG, "" + e, e);
        }
    }

    /**
     * Guest accounts and a null id send nothing. A JSON error while adding the token is only
     * logged, and the request still goes out.
     */
    public static void registerToken(String registrationId) {
        if (Account.getCurrent().isGuest()) {
            DebugLog.logInfo(TAG, "Account is guest");
            return;
        }

        if (registrationId == null) {
            DebugLog.logInfo(TAG, "Register token is null");
            return;
        }

        JSONObject params = new JSONObject();

        try {
            params.put("token", registrationId);
        } catch (Exception e) {
            DebugLog.logError(TAG, "" + e, e);
        }

        DebugLog.logInfo(TAG, registrationId);

        ApiClient client = new ApiClient();
        // The reply is judged only by its success flag. optBoolean treats a missing flag as false,
        // so the reply is logged as a failure with whatever error text it has.
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject e) {
                if (e.optBoolean("success")) {
                    DebugLog.logInfo(TAG, "We are registered to ADM");
                } else {
                    DebugLog.logInfo(TAG, "Failed to register to ADM: " + e.optString("error"));
                }
            }
        };
        client.request("register-ADM/", params);
    }

    /**
     * Does the same as registerToken, with the same guest and null checks, against the unregister
     * endpoint.
     */
    public static void unregisterToken(String registrationID) {
        if (Account.getCurrent().isGuest()) {
            DebugLog.logInfo(TAG, "Account is guest");
            return;
        }

        if (registrationID == null) {
            DebugLog.logInfo(TAG, "Unregister token is null");
            return;
        }

        JSONObject params = new JSONObject();

        try {
            params.put("token", registrationID);
        } catch (Exception e) {
            DebugLog.logError(TAG, "" + e, e);
        }

        ApiClient client = new ApiClient();
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject e) {
                if (e.optBoolean("success")) {
                    DebugLog.logInfo(TAG, "We are unregistered to ADM");
                } else {
                    DebugLog.logInfo(TAG, "Failed to unregister to ADM: " + e.optString("error"));
                }
            }
        };
        client.request("unregister-ADM/", params);
    }

    private static String TAG = "AmazonMessaging";

    public AmazonMessaging() {
        super("AmazonMessaging");
    }

    /**
     * The token is kept in BuildFlags before it is sent, so it is stored even for guests or when
     * the server call fails.
     */
    @Override
    protected void onRegistered(String newRegistrationId) {
        BuildFlags.amazonToken = newRegistrationId;
        DebugLog.logInfo(TAG, "onRegistered: " + newRegistrationId);
        this.registerToken(newRegistrationId);
    }

    /**
     * Only the server copy is removed; BuildFlags.amazonToken keeps its value.
     */
    @Override
    protected void onUnregistered(String registrationId) {
        DebugLog.logInfo(TAG, "onUnregistered: " + registrationId);

        this.unregisterToken(registrationId);
    }

    /**
     * Registration errors are only logged, with no retry here.
     */
    @Override
    protected void onRegistrationError(final String errorId) {
        DebugLog.logInfo(TAG, "onRegistrationError: " + errorId);
    }
}
