package insets;

import android.view.View;

/** Attaches a window insets listener that works with InsetsResult instead of WindowInsets. */
public final class InsetsListenerSetter {
    public interface Listener {
        InsetsResult onApply(View view, InsetsResult insets);
    }

    public static void setListener(View view, Listener listener) {
        view.setOnApplyWindowInsetsListener(
                (target, insets) -> listener.onApply(target, new InsetsResult(insets)).impl.insets);
    }
}
