/*
 * Forwards a dialog button click to MainActivity, together with the captured RemoteConfig and the
 * dialog and button index it received.
 */
package app.menu;

import android.content.DialogInterface;

import com.solvevia.mobile.MainActivity;

/**
 * Click listener for the update dialog buttons, chosen by kind.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final RemoteConfig cfg;

    public DialogClickListener(MainActivity activity, RemoteConfig config, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.cfg = config;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        // Kind 0 accepts the update; any other kind defers the prompt, so listeners built with
        // kind 1 or kind 5 behave the same.
        switch (this.kind) {
            case 0:
                MainActivity.onUpdateAccepted(this.activity, this.cfg, d, w);
                break;
            default:
                MainActivity.deferUpdatePrompt(this.activity, this.cfg, d, w);
                break;
        }
    }
}
