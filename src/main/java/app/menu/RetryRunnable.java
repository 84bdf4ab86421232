package app.menu;

import com.solvevia.mobile.MainActivity;

/**
 * Retry action handed to showError: kind 0 comes from network errors, kind 1 from HTTP errors.
 * Either kind reloads home with the current config.
 */
public final class RetryRunnable implements Runnable {
    public final ActivityWebViewClient client;

    public final int kind;

    public RetryRunnable(ActivityWebViewClient activityWebViewClient, int i) {
        this.kind = i;
        this.client = activityWebViewClient;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ActivityWebViewClient activityWebViewClient = this.client;
                MainActivity mainActivity = activityWebViewClient.activity;
                MainActivity.loadHome(mainActivity, MainActivity.getConfig(mainActivity));
                break;
            default:
                ActivityWebViewClient activityWebViewClient2 = this.client;
                MainActivity mainActivity2 = activityWebViewClient2.activity;
                MainActivity.loadHome(mainActivity2, MainActivity.getConfig(mainActivity2));
                break;
        }
    }
}
