package insets;

import android.view.View;

public final class InsetsRequester {
    /** Asks the framework to dispatch the window insets to the view again. */
    public static void request(View view) {
        view.requestApplyInsets();
    }
}
