/*
 * Works with a per-listener SwipeState holding the start point and tracking flag, plus a consumed
 * flag that latches once a swipe opens the drawer. Each down event resets both, and every
 * threshold scales with display density.
 */
package app.menu;

import android.view.MotionEvent;
import android.view.View;

import com.solvevia.mobile.MainActivity;

/**
 * Swipe-left recognizer. Starts tracking only when the touch starts in the
 * right-edge zone. It does not consume the original stream until a leftward
 * swipe is recognized; then it cancels the view's gesture and opens the drawer.
 */
public final class SwipeDrawerTouchListener implements View.OnTouchListener {
    public boolean consumed;
    public final MainActivity activity;
    public final SwipeState swipeState;

    public SwipeDrawerTouchListener(MainActivity activity) {
        this.activity = activity;
        this.swipeState = new SwipeState(activity.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        SwipeState state = swipeState;
        if (action == MotionEvent.ACTION_DOWN) {
            consumed = false;
            float x = event.getX();
            float y = event.getY();
            float width = view.getWidth();
            state.startX = x;
            state.startY = y;
            // Tracking starts only within 64 dp of the right edge. On a 1080-pixel view at density
            // 3, that means x of 888 or more.
            state.tracking = x >= width - state.density * 64f;
            // Returning false lets the view keep handling the touch until a swipe is recognized.
            return false;
        }
        // Cancel and multi-pointer events skip recognition, end tracking below, and return whether
        // this gesture was already consumed.
        if (action != MotionEvent.ACTION_CANCEL && event.getPointerCount() <= 1) {
            if (consumed) return true;
            if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
                float x = event.getX();
                float y = event.getY();
                float density = state.density;
                if (state.tracking) {
                    float dx = x - state.startX;
                    float dy = Math.abs(y - state.startY);
                    float slop = 12f * density;
                    // Mostly vertical movement past 12 dp abandons the swipe so scrolling wins. A
                    // rightward move past the same slop abandons it too.
                    if (dy > slop && dy > Math.abs(dx) * 1.2f) {
                        state.tracking = false;
                    } else if (dx > slop) {
                        state.tracking = false;
                    } else {
                        float leftDx = -dx;
                        // The left distance must reach 32 dp and exceed 1.2 times the vertical
                        // drift. At density 2, dx -70 with dy 40 passes because 70 >= 64 and 70 >
                        // 48.
                        if (leftDx >= density * 32f && leftDx > dy * 1.2f) {
                            state.tracking = false;
                            consumed = true;
                            // Cancel the gesture the view has received so far.
                            MotionEvent cancel = MotionEvent.obtain(event);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            // The synthetic cancel goes straight to onTouchEvent so the view drops
                            // its pressed or scroll state. After that, every event of the gesture
                            // returns true and so never reaches the view.
                            view.onTouchEvent(cancel);
                            cancel.recycle();
                            MainActivity.showDrawerTask(this.activity);
                            return true;
                        }
                    }
                }
            }
            if (action == MotionEvent.ACTION_UP) {
                state.tracking = false;
            }
            return false;
        }
        state.tracking = false;
        return consumed;
    }
}
