package insets;

import android.graphics.Insets;
import android.os.Build;
import android.view.WindowInsets;

import geometry.InsetsValues;

/** Window insets handed to an InsetsListenerSetter listener and returned from it. */
public final class InsetsResult {
    /** Returned by a listener that has applied the insets, so children do not apply them again. */
    public static final InsetsResult CONSUMED = new InsetsResult(WindowInsets.CONSUMED);

    public final Impl impl;

    public InsetsResult(WindowInsets insets) {
        this.impl = new Impl(insets);
    }

    public static final class Impl {
        public final WindowInsets insets;

        Impl(WindowInsets insets) {
            this.insets = insets;
        }

        /** typeMask is a WindowInsets.Type mask; before API 30 the system window insets are used. */
        public InsetsValues getInsets(int typeMask) {
            Insets value = Build.VERSION.SDK_INT >= 30 ? insets.getInsets(typeMask) : insets.getSystemWindowInsets();
            return new InsetsValues(value.left, value.top, value.right, value.bottom);
        }
    }
}
