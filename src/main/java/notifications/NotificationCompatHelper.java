package notifications;

import android.app.NotificationManager;
import android.content.Context;

/** Gives PushService access to the notification manager before it posts a message. */
public final class NotificationCompatHelper {
    public final NotificationManager manager;

    public NotificationCompatHelper(Context context) {
        manager = context.getSystemService(NotificationManager.class);
    }
}
