/*
 * Retry action handed to MainActivity's error display. Kind records whether a network error (0) or
 * an HTTP error (1) caused it, but both branches reload home using the activity's current config.
 */
package app.menu;

import com.solvevia.mobile.MainActivity;

public final class RetryRunnable implements Runnable {
    public final ActivityWebViewClient client;

    public final int kind;

    public RetryRunnable(ActivityWebViewClient client, int kind) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.client.activity;
                MainActivity.loadHome(mainActivity, MainActivity.getConfig(mainActivity));
                break;
            default:
                MainActivity activity = this.client.activity;
                MainActivity.loadHome(activity, MainActivity.getConfig(activity));
                break;
        }
    }
}
