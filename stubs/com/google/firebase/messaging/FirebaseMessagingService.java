/*
 * Stand-in for the push service's message receiver (Firebase Cloud Messaging): a message is
 * delivered by starting the service with the message's key/value pairs as intent extras, and a
 * new token through d(String). Only the members that PushService overrides are here.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import messages.PushMessage;

public abstract class FirebaseMessagingService extends Service {
    /** A new token for this installation. */
    public abstract void d(String token);

    /** A message that has arrived. */
    public abstract void c(PushMessage message);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) c(new PushMessage(extras));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
