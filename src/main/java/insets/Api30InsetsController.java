/*
 * Clears the light-bar appearance bits on the window's insets controller, so the status and
 * navigation bar icons draw light. The mask argument limits each change to that one bit and leaves
 * the other appearance flags as they were.
 */
package insets;

import android.view.Window;
import android.view.WindowInsetsController;

import windowcontrol.InsetsControllerBase;

/** Bar styling through WindowInsetsController, API 30 and later. */
public class Api30InsetsController extends InsetsControllerBase {
    public Api30InsetsController(Window window) {
        super(window);
    }

    @Override
    public void configureStatusBars() {
        window.getInsetsController().setSystemBarsAppearance(0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    @Override
    public void configureNavigationBars() {
        window.getInsetsController().setSystemBarsAppearance(0,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
