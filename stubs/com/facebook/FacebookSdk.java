package com.facebook;

import android.content.Context;

/**
 * Stands in for the Facebook SDK's entry point (the real SDK calls Facebook's servers as soon as it
 * is initialised): it keeps the application context and calls nothing.
 */
public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        // Null before sdkInitialize, where the real SDK throws.
        return applicationContext;
    }
}
