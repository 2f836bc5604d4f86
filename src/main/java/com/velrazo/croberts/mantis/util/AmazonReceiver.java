/*
 * Receiver that routes Amazon Device Messaging intents to the AmazonMessaging handler.
 */
package com.velrazo.croberts.mantis.util;

import com.amazon.device.messaging.ADMMessageReceiver;

public class AmazonReceiver extends ADMMessageReceiver {
    public AmazonReceiver() {
        super(AmazonMessaging.class);
    }
}
