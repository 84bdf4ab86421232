package windowcontrol;

import android.view.Window;

/** Styles the system bars of a window: light icons, as every screen of the app is dark. */
public abstract class InsetsControllerBase {
    public final Window window;

    protected InsetsControllerBase(Window window) {
        this.window = window;
    }

    public abstract void configureStatusBars();

    public abstract void configureNavigationBars();
}
