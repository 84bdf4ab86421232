package notifications;

import android.app.NotificationManager;
import android.content.Context;

/** Gives the heartbeat access to the notification manager, to report whether notifications are on. */
public final class NotificationStatusChecker {
    public final NotificationManager notificationManager;

    public NotificationStatusChecker(Context context) {
        notificationManager = context.getSystemService(NotificationManager.class);
    }
}
