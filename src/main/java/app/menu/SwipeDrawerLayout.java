/*
 * LinearLayout that takes a rightward horizontal swipe away from its children and closes the
 * drawer if the finger lifts far enough. onInterceptTouchEvent records the down point and sets
 * swiping once a move qualifies, which routes the rest of the gesture to onTouchEvent. On
 * ACTION_UP, onTouchEvent calls MainActivity.closeDrawerTask when the rightward travel reached 64
 * dp, and clears the flag.
 */
package app.menu;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.solvevia.mobile.MainActivity;

public final class SwipeDrawerLayout extends LinearLayout {
    public final MainActivity activity;
    /**
     * Shared by both touch methods. While true, onInterceptTouchEvent keeps claiming the gesture
     * from the children.
     */
    public boolean swiping;
    /**
     * Raw screen coordinates, so they do not depend on where the view sits.
     */
    public float downX;
    public float downY;
    public final int touchSlop;

    public SwipeDrawerLayout(final MainActivity activity, final MainActivity context) {
        super(context);
        this.activity = activity;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
        final int actionMasked = motionEvent.getActionMasked();
        // ACTION_DOWN records the start point and clears any swipe left over from an earlier
        // gesture.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            this.downX = motionEvent.getRawX();
            this.downY = motionEvent.getRawY();
            this.swiping = false;
        } else if (actionMasked == MotionEvent.ACTION_MOVE) {
            final float deltaX = motionEvent.getRawX() - this.downX;
            final float deltaY = Math.abs(motionEvent.getRawY() - this.downY);
            final int minDistance = MainActivity.dpFromInt(this.activity, 12);
            // a mostly horizontal move past the threshold starts the swipe
            if (deltaX > Math.max(this.touchSlop, minDistance) && deltaX > 1.2f * deltaY) {
                this.swiping = true;
            }
        }
        return this.swiping;
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            // Only a rightward travel of at least 64 dp from the down point closes the drawer.
            // Shorter swipes just reset the flag.
            if (this.swiping && motionEvent.getRawX() - this.downX >= MainActivity.dpFromInt(this.activity, 64)) {
                MainActivity.closeDrawerTask(this.activity);
            }
            this.swiping = false;
            return true;
        }
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            this.swiping = false;
        }
        // Every event is consumed, including ACTION_DOWN when no child took it, so the rest of
        // that gesture keeps arriving here.
        return true;
    }
}
