package app.menu;

import com.solvevia.mobile.MainActivity;

public final class SessionRunnable implements Runnable {

    public final int kind;
    public final JsBridge bridge;

    public SessionRunnable(JsBridge jsBridge, int i) {
        this.kind = i;
        this.bridge = jsBridge;
    }

    @Override
    public final void run() {
        int i = this.kind;
        final JsBridge jsBridge = this.bridge;
        switch (i) {
            case 0:
                MainActivity mainActivity = jsBridge.activity;
                // The account-opened flag is set before handleAccountOpened runs, so that handler
                // sees it set.
                MainActivity.setAccountOpened(mainActivity);
                MainActivity.handleAccountOpened(mainActivity);
                break;
            // Every kind other than 0 ends the session.
            default:
                MainActivity.handleSessionEnded(jsBridge.activity);
                break;
        }
    }
}
