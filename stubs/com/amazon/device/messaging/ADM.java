/*
 * Stand-in for Amazon Device Messaging (com.amazon.device.messaging.ADM), which no registry here serves.
 * There is no ADM on these machines, so isSupported() answers false and no registration is ever made.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.util.Log;

public class ADM {

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    /** No Amazon messaging service is present. */
    public boolean isSupported() {
        return false;
    }

    /** Nothing was ever registered. */
    public String getRegistrationId() {
        return null;
    }

    public void startRegister() {
        // Only logs; the real ADM starts registration.
        Log.i("ADM", "ADM is not available; no registration started for " + context.getPackageName());
    }
}
