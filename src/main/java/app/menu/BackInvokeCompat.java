package app.menu;

import android.window.OnBackInvokedDispatcher;

/**
 * Registers an Android 13 back-invoked callback at default priority.
 */
public abstract class BackInvokeCompat {
    /**
     * OnBackInvokedDispatcher exists only from API 33, so callers must check the SDK level before
     * calling this.
     */
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, BackPressCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
