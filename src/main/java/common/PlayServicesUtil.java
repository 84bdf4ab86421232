package common;

import android.content.Context;

/** Holds the application context that the push service is set up with. */
public final class PlayServicesUtil {
    private static Context app;

    public static synchronized Context initializeApp(Context context) {
        if (app == null) app = context.getApplicationContext();
        return app;
    }

    public static synchronized Context getApp() {
        return app;
    }
}
