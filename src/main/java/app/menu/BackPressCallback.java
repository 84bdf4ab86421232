/*
 * Adapter for the platform back-invoked callback that hands every back event to
 * MainActivity.handleBack for the wrapped activity.
 */
package app.menu;

import android.window.OnBackInvokedCallback;

import com.solvevia.mobile.MainActivity;

public final class BackPressCallback implements OnBackInvokedCallback {
    public final MainActivity activity;

    public BackPressCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onBackInvoked() {
        MainActivity.handleBack(this.activity);
    }
}
