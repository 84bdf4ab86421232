/*
 * Single Runnable type that carries a MainActivity, a RemoteConfig and an integer kind. When run,
 * it forwards the activity and config to one of five MainActivity static entry points, chosen by
 * kind.
 */
package app.menu;

import com.solvevia.mobile.MainActivity;

public final class ActivityRunnable implements Runnable {

    public final int kind;

    public final MainActivity activity;

    public final RemoteConfig config;

    public ActivityRunnable(MainActivity mainActivity, RemoteConfig remoteConfig, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.config = remoteConfig;
    }

    @Override
    public final void run() {
        // Kinds 0 to 3 map to apply, start, refresh and update. Any other value, including
        // negatives, falls through to completeWithConfig.
        switch (this.kind) {
            case 0:
                MainActivity.applyConfig(this.activity, this.config);
                break;
            case 1:
                MainActivity.startWithConfig(this.activity, this.config);
                break;
            case 2:
                MainActivity.refreshWithConfig(this.activity, this.config);
                break;
            case 3:
                MainActivity.updateWithConfig(this.activity, this.config);
                break;
            default:
                MainActivity.completeWithConfig(this.activity, this.config);
                break;
        }
    }
}
