/*
 * Custom view that strokes a small chevron placed slightly right of center. It points left by
 * default or down when flipped, and nothing is drawn when visible is false.
 */
package app.menu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.solvevia.mobile.MainActivity;

public final class ChevronView extends View {
    public final MainActivity activity;
    public final boolean visible;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Not final and read on every draw, so a change shows only when the view next draws, for
     * example after invalidate().
     */
    public boolean flipped;

    public ChevronView(MainActivity activity, MainActivity context, boolean visible) {
        super(context);
        this.activity = activity;
        this.visible = visible;
        paint.setColor(Color.rgb(24, 28, 32));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(MainActivity.dpFromInt(activity, 2));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) return;
        // The tip's horizontal anchor sits at 52 percent of the width, so for a 100-pixel-wide
        // view cx is 52. Arms reach 6 dp along one axis and half that along the other.
        float cx = getWidth() * 0.52f;
        float cy = getHeight() * 0.5f;
        float size = MainActivity.dpFromInt(this.activity, 6);
        Path path = new Path();
        // Flipped draws a downward V with its tip at (cx, cy + size/2). Unflipped puts the tip at
        // (cx - size/2, cy) with arms going right, which gives a left-pointing chevron.
        if (flipped) {
            path.moveTo(cx - size, cy - size / 2f);
            path.lineTo(cx, cy + size / 2f);
            path.lineTo(cx + size, cy - size / 2f);
        } else {
            path.moveTo(cx + size / 2f, cy - size);
            path.lineTo(cx - size / 2f, cy);
            path.lineTo(cx + size / 2f, cy + size);
        }
        canvas.drawPath(path, paint);
    }
}
