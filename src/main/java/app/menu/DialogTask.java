/*
 * Runnable that hands its activity, progress dialog and RemoteConfig to one of two static
 * MainActivity handlers when run. Which handler runs is fixed by the constructor that built it.
 */
package app.menu;

import android.app.ProgressDialog;

import com.solvevia.mobile.MainActivity;

public final class DialogTask implements Runnable {
    public final RemoteConfig callback;
    public final ProgressDialog dialog;
    public final int phase;
    public final MainActivity activity;

    /**
     * Dialog-before-callback argument order selects phase 0, so run calls onDownloadFailed.
     */
    public DialogTask(MainActivity activity, ProgressDialog dialog, RemoteConfig callback) {
        this.phase = 0;
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
    }

    /**
     * Callback-before-dialog order selects phase 1, so run calls onUpdateDownloaded.
     */
    public DialogTask(MainActivity activity, RemoteConfig callback, ProgressDialog dialog) {
        this.phase = 1;
        this.activity = activity;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (phase) {
            case 0:
                MainActivity.onDownloadFailed(activity, dialog, callback);
                break;
            default:
                MainActivity.onUpdateDownloaded(activity, dialog, callback);
                break;
        }
    }
}
