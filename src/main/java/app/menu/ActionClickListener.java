/*
 * Forwards every click to MainActivity.ignoreClick, passing the clicked view unchanged.
 */
package app.menu;

import com.solvevia.mobile.MainActivity;

public final class ActionClickListener implements android.view.View.OnClickListener {
    @Override
    public final void onClick(android.view.View view) {
        MainActivity.ignoreClick(view);
    }
}
