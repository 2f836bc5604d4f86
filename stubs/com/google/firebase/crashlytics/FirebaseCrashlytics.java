/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics), which is not on
 * this build's class path. It reports nothing anywhere: the breadcrumbs and the user id that the app gives it
 * go to the Android log only.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";

    private static FirebaseCrashlytics instance;

    private String userId = "";

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void log(String message) {
        Log.i(TAG, "[" + userId + "] " + message);
    }

    public void setUserId(String identifier) {
        userId = identifier == null ? "" : identifier;
        Log.i(TAG, "user " + userId);
    }
}
