package fcm;

import android.os.Bundle;

/** Reads the notification keys of a push bundle; they carry the "gcm.n." prefix. */
public final class FcmMessageParser {
    private static final String PREFIX = "gcm.n.";

    public final Bundle bundle;

    public FcmMessageParser(Bundle bundle) {
        this.bundle = bundle;
    }

    public static boolean isNotification(Bundle bundle) {
        return bundle.getString(PREFIX + "title") != null || bundle.getString(PREFIX + "body") != null;
    }

    public String getString(String key) {
        return bundle.getString(PREFIX + key);
    }
}
