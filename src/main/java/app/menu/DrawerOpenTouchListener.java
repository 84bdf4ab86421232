/*
 * Closes the drawer when a finger lifts after a mostly rightward drag of at least 64 dp, measured
 * in raw screen coordinates.
 */
package app.menu;

import android.view.MotionEvent;
import android.view.View;

import com.solvevia.mobile.MainActivity;

public final class DrawerOpenTouchListener implements View.OnTouchListener {
    public final MainActivity activity;

    public float startRawX;
    public float startRawY;

    public DrawerOpenTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startRawX = event.getRawX();
            startRawY = event.getRawY();
            // Returning true on down claims the gesture so the up event arrives here. Every other
            // event is consumed too.
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getRawX() - startRawX;
            float dy = event.getRawY() - startRawY;
            // Example: dx 80 with dy 50 passes because 80 > 60. With dy 70 it fails because 80 <
            // 84.
            if (dx >= MainActivity.dpFromInt(this.activity, 64) && dx > Math.abs(dy) * 1.2f) {
                MainActivity.closeDrawerTask(this.activity);
            }
        }
        return true;
    }
}
