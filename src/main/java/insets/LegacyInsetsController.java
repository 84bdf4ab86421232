/*
 * Clears the light status bar flag and the light navigation bar flag from the decor view's system
 * UI visibility, so the bar icons draw light.
 */
package insets;

import android.view.View;
import android.view.Window;

import windowcontrol.InsetsControllerBase;

/** Bar styling through the system UI visibility flags, before API 30. */
public final class LegacyInsetsController extends InsetsControllerBase {
    public LegacyInsetsController(Window window) {
        super(window);
    }

    @Override
    public void configureStatusBars() {
        clear(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void configureNavigationBars() {
        clear(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    private void clear(int flag) {
        View decor = window.getDecorView();
        // Reads the current flags and masks out only the one bit, so flags set elsewhere survive.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~flag);
    }
}
