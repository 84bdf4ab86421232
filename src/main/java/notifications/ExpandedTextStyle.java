package notifications;

/** Long text shown when the notification is expanded. */
public final class ExpandedTextStyle {
    public CharSequence bigText;
}
