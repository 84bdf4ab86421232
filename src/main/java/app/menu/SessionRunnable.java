/*
 * Runs JsBridge session signals on the UI thread. Kind 0 sets the account-opened state and then
 * calls handleAccountOpened; any other kind handles session end.
 */
package app.menu;

import com.solvevia.mobile.MainActivity;

public final class SessionRunnable implements Runnable {

    public final int kind;
    public final JsBridge bridge;

    public SessionRunnable(JsBridge bridge, int kind) {
        this.kind = kind;
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.bridge.activity;
                MainActivity.setAccountOpened(mainActivity);
                MainActivity.handleAccountOpened(mainActivity);
                break;
            default:
                MainActivity.handleSessionEnded(this.bridge.activity);
                break;
        }
    }
}
