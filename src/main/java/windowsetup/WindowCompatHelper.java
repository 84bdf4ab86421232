package windowsetup;

import android.view.Window;

/** Lets the content draw under the system bars; the content view is then padded by the insets. */
public final class WindowCompatHelper {
    public static void configureApi35(Window window) {
        configureApi30(window);
    }

    public static void configureApi30(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
