package messages;

import fcm.FcmMessageParser;

/** The title and body of a notification message. */
public final class NotificationContent {
    public final String title;
    public final String body;

    public NotificationContent(FcmMessageParser parser) {
        title = parser.getString("title");
        body = parser.getString("body");
    }
}
