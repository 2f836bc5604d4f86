/*
 * Stand-in for Amazon Device Messaging's handler service (com.amazon.device.messaging.ADMMessageHandlerBase),
 * which no registry here serves. It hands each intent that reaches it to the app's callbacks: a registration
 * result (extra "registration_id", "unregistered" or "error") or else a message.
 */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

    public ADMMessageHandlerBase(String name) {
        super(name);
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String errorId);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("error")) {
            onRegistrationError(intent.getStringExtra("error"));
        } else if (intent.hasExtra("unregistered")) {
            onUnregistered(intent.getStringExtra("unregistered"));
        } else if (intent.hasExtra("registration_id")) {
            onRegistered(intent.getStringExtra("registration_id"));
        } else {
            onMessage(intent);
        }
    }
}
