/*
 * Wraps a call to one of MainActivity's static handlers as a Runnable, so it can be handed to
 * anything that runs Runnables. The handler is fixed at construction by the integer kind, and the
 * activity is passed through as the handler's only argument.
 */
package app.menu;

import com.solvevia.mobile.MainActivity;

/**
 * No-arg task that calls one of MainActivity's handlers, chosen by kind.
 */
public final class ActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public ActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Kinds 0 through 8 each map to their own handler. Every other value, such as 9 or -1,
        // falls to the default and runs loadCampaignInBackground.
        switch (kind) {
            case 0:
                MainActivity.sendHeartbeatTask(activity);
                break;
            case 1:
                MainActivity.reshowWeb(activity);
                break;
            case 2:
                MainActivity.onLoadTimedOut(activity);
                break;
            case 3:
                MainActivity.refreshUpdateConfigTask(activity);
                break;
            case 4:
                MainActivity.showDeniedRetry(activity);
                break;
            case 5:
                MainActivity.loadConfigInBackground(activity);
                break;
            case 6:
                MainActivity.onShareNotConfigured(activity);
                break;
            case 7:
                MainActivity.onShareLinkMissing(activity);
                break;
            case 8:
                MainActivity.shareAppTask(activity);
                break;
            default:
                MainActivity.loadCampaignInBackground(activity);
                break;
        }
    }
}
