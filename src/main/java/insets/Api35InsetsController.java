package insets;

import android.view.Window;

/** API 35 draws edge to edge; the bars also lose the contrast scrim the system would add. */
public final class Api35InsetsController extends Api30InsetsController {
    public Api35InsetsController(Window window) {
        super(window);
    }

    @Override
    public void configureNavigationBars() {
        super.configureNavigationBars();
        window.setNavigationBarContrastEnforced(false);
    }
}
