package messages;

import android.os.Bundle;

import collection.DataMap;

/** A push message as delivered: its raw bundle, and the parts PushService reads from it. */
public final class PushMessage {
    public final Bundle bundle;
    public NotificationContent notification;
    public DataMap data;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
