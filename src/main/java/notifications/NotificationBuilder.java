/*
 * Gathers the title, text, tap intent, expanded style and auto-cancel flag in fields; build then
 * copies them into a platform Notification.Builder for the channel. The small icon is read from
 * the icon field of the held Notification, so callers set it there before build.
 */
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/** Collects a notification's fields and builds it with android.app.Notification.Builder. */
public final class NotificationBuilder {
    /** Longest text handed to the notification; longer text is cut. */
    private static final int MAX_LENGTH = 5 * 1024;

    /** Holds the small icon until build. */
    public final Notification notification = new Notification();
    public final Context context;
    public final String channelId;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    private ExpandedTextStyle style;
    private boolean autoCancel;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /**
     * Keeps the first 5120 characters, so 6000 characters become 5120; null and shorter text come
     * back unchanged.
     */
    public static CharSequence limitLength(CharSequence text) {
        return text == null || text.length() <= MAX_LENGTH ? text : text.subSequence(0, MAX_LENGTH);
    }

    public void setStyle(ExpandedTextStyle style) {
        this.style = style;
    }

    public void setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    public Notification build() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setAutoCancel(autoCancel);
        // The style is optional; with none set, no BigTextStyle is attached.
        if (style != null) builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
        return builder.build();
    }
}
