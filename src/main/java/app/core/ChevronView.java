/*
 * Draws a single stroked chevron in a dark grey, pointing down when expanded and left otherwise,
 * or draws nothing when visible is false. The stroke width and chevron size are given in dp and
 * converted through MainActivity.dpToPx.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.solvevia.mobile.MainActivity;

public final class ChevronView extends View {
    /**
     * Changing this field does not trigger a redraw by itself; the new direction appears on the
     * next onDraw.
     */
    public boolean expanded;
    public final MainActivity activity;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final boolean visible;

    public ChevronView(MainActivity activity, MainActivity context, boolean visible) {
        super(context);
        this.activity = activity;
        this.visible = visible;
        paint.setColor(Color.rgb(24, 28, 32));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(MainActivity.dpToPx(activity, 2));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) {
            return;
        }
        // The tip sits slightly right of centre. For example, a 100 px wide view gives x = 52, and
        // the shape spans 2 × size around it.
        float center = getWidth() * 0.52f;
        float middle = getHeight() / 2f;
        float size = MainActivity.dpToPx(activity, 6);
        Path path = new Path();
        if (expanded) {
            // Downward-pointing chevron
            path.moveTo(center - size, middle - size / 2f);
            path.lineTo(center, middle + size / 2f);
            path.lineTo(center + size, middle - size / 2f);
        } else {
            // Left-pointing chevron
            path.moveTo(center + size / 2f, middle - size);
            path.lineTo(center - size / 2f, middle);
            path.lineTo(center + size / 2f, middle + size);
        }
        canvas.drawPath(path, paint);
    }
}
