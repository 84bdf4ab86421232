/*
 * Custom view that draws one menu icon, chosen by a string key. The constructor maps ten known
 * keys to bundled drawables and decodes the bitmap once. onDraw scales that bitmap into a centered
 * square when it exists. Otherwise it draws a vector figure with the single shared paint, sized
 * from a radius taken from the view's smaller side. Keys with neither a drawable nor a drawn case
 * fall back to text from MainActivity.getMenuIcon. Because the paint is mutable and reused on
 * every draw, branches that change width, color or typeface set them back before returning.
 */
package app.menu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.solvevia.mobile.MainActivity;
import com.solvevia.mobile.R;

public final class MenuIconView extends View {
    /**
     * Used for dp conversions and for the text fallback in onDraw.
     */
    public final MainActivity activity;
    /**
     * Smooths both the strokes and the scaled bitmap.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Decoded once in the constructor. It is null when the key has no bundled drawable or decoding
     * yields null, which sends onDraw down the drawn path.
     */
    public final Bitmap icon;
    /**
     * Selects both the bundled drawable and the onDraw branch.
     */
    public final String iconKey;

    /**
     * activity is kept for the MainActivity helpers and context is passed to View.
     */
    public MenuIconView(final MainActivity activity, final MainActivity context, final String iconKey) {
        super(context);
        this.iconKey = iconKey;
        // Dark grey base color. The "update" branch switches to white for a moment and then sets
        // back this same value.
        this.paint.setColor(Color.rgb(28, 32, 36));
        this.paint.setStyle(Paint.Style.STROKE);
        this.activity = activity;
        // Base stroke width of 2 dp. The "sports" branch widens it and then restores this width.
        this.paint.setStrokeWidth(MainActivity.dpFromInt(activity, 2));
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        // Every branch below is drawn by the software renderer.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // keys without a bundled drawable are drawn by hand in onDraw
        int resourceIdForKey;
        // A null iconKey throws NullPointerException here, because a string switch needs its hash
        // code. Only the ten listed keys get a resource id. "standings", "update", "logout" and
        // any other key leave the id at 0.
        switch (iconKey) {
            case "latest":
                resourceIdForKey = R.drawable.menu_latest;
                break;
            case "sports":
                resourceIdForKey = R.drawable.menu_sports;
                break;
            case "fixtures":
                resourceIdForKey = R.drawable.menu_fixtures;
                break;
            case "home":
                resourceIdForKey = R.drawable.menu_home;
                break;
            case "info":
                resourceIdForKey = R.drawable.menu_info;
                break;
            case "iran":
                resourceIdForKey = R.drawable.menu_iran;
                break;
            case "live":
                resourceIdForKey = R.drawable.menu_live;
                break;
            case "news":
                resourceIdForKey = R.drawable.menu_news;
                break;
            case "tips":
                resourceIdForKey = R.drawable.menu_tips;
                break;
            case "world":
                resourceIdForKey = R.drawable.menu_world;
                break;
            default:
                resourceIdForKey = 0;
                break;
        }
        // An id of 0 means there is no resource, so decoding is skipped and icon stays null.
        this.icon = ((resourceIdForKey != 0) ? BitmapFactory.decodeResource(this.getResources(), resourceIdForKey) : null);
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Sizes come from the current layout. At 0x0 every figure collapses onto the center point.
        final float width = this.getWidth();
        final float height = this.getHeight();
        final float centerX = width / 2.0f;
        final float centerY = height / 2.0f;
        if (this.icon != null) {
            // Example: a 100x80 view gives size 68.8, left 15.6 and top 5.6. The bitmap then fills
            // a centered square that is 86% of the smaller side.
            final float size = Math.min(width, height) * 0.86f;
            final float left = (width - size) / 2.0f;
            final float top = (height - size) / 2.0f;
            // A null source rect draws the whole bitmap, scaled into the destination square.
            canvas.drawBitmap(this.icon, null, new RectF(left, top, left + size, top + size), paint);
            // Returning here skips all drawing below. A key that has a bundled drawable only
            // reaches its drawn case when decoding gave null.
            return;
        }
        // Base unit for every drawn figure: 29% of the smaller side, e.g. 29 px in a 100x100 view.
        // The largest multiplier used is 1.3, giving 0.29*1.3 = 0.377 of the side, which stays
        // within the half-side from the center.
        final float radius = Math.min(width, height) * 0.29f;
        final Path path = new Path();
        // The text fallback and the "latest" and "iran" branches all return with FILL still set on
        // the shared paint. Each draw therefore resets the style to STROKE first.
        paint.setStyle(Paint.Style.STROKE);
        // Listing default first does not change matching: it runs only when no case label equals
        // the key.
        switch (this.iconKey) {
            default: {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(radius * 1.7f);
                // Shifting the baseline by half of ascent+descent centers the glyphs on centerY.
                // Ascent is negative, so with ascent -40 and descent 10 the baseline lands 15 px
                // below center.
                canvas.drawText(MainActivity.getMenuIcon(this.activity, this.iconKey), centerX, centerY - (paint.ascent() + paint.descent()) / 2.0f, paint);
                return;
            }
            // Two open subpaths are stroked together. The first is the roof chevron spanning
            // ±radius. The second is a three-sided wall outline at ±0.72 radius whose ends sit 1
            // dp above the eave line at centerY.
            case "home": {
                path.moveTo(centerX - radius, centerY);
                path.lineTo(centerX, centerY - radius);
                path.lineTo(centerX + radius, centerY);
                path.moveTo(centerX - radius * 0.72f, centerY - MainActivity.dpFromInt(this.activity, 1));
                path.lineTo(centerX - radius * 0.72f, centerY + radius);
                path.lineTo(centerX + radius * 0.72f, centerY + radius);
                path.lineTo(centerX + radius * 0.72f, centerY - MainActivity.dpFromInt(this.activity, 1));
                canvas.drawPath(path, paint);
                return;
            }
            case "sports": {
                // The figure strokes use a thicker 2.8 dp width. It is set back to 2 dp before the
                // final circle, so later draws keep the constructor's width.
                paint.setStrokeWidth(MainActivity.dpFromFloat(this.activity, 2.8f));
                paint.setStyle(Paint.Style.FILL);
                // The head is a filled circle, then the style goes back to stroke for the
                // polylines.
                canvas.drawCircle(centerX + radius * 0.18f, centerY - radius * 0.92f, radius * 0.2f, paint);
                paint.setStyle(Paint.Style.STROKE);
                // Four separate polylines, each begun with moveTo, so no segment joins one
                // polyline to the next.
                final Path figure = new Path();
                figure.moveTo(centerX + radius * 0.05f, centerY - radius * 0.68f);
                figure.lineTo(centerX - radius * 0.23f, centerY - radius * 0.12f);
                figure.lineTo(centerX - radius * 0.76f, centerY - radius * 0.33f);
                figure.moveTo(centerX - radius * 0.12f, centerY - radius * 0.51f);
                figure.lineTo(centerX + radius * 0.33f, centerY - radius * 0.08f);
                figure.lineTo(centerX + radius * 0.78f, centerY - radius * 0.24f);
                figure.moveTo(centerX - radius * 0.22f, centerY - radius * 0.08f);
                figure.lineTo(centerX - radius * 0.42f, centerY + radius * 0.42f);
                figure.lineTo(centerX - radius * 0.92f, centerY + radius * 0.72f);
                figure.moveTo(centerX - radius * 0.42f, centerY + radius * 0.42f);
                figure.lineTo(centerX + radius * 0.12f, centerY + radius * 0.65f);
                figure.lineTo(centerX + radius * 0.56f, centerY + radius * 0.38f);
                canvas.drawPath(figure, paint);
                paint.setStrokeWidth(MainActivity.dpFromInt(this.activity, 2));
                // Circle at the lower right, about a fifth of radius across, stroked at the
                // restored 2 dp width.
                canvas.drawCircle(centerX + radius * 0.78f, centerY + radius * 0.72f, radius * 0.19f, paint);
                return;
            }
            // The outline is two mirrored cubic curves. They meet at a bottom point 1.3 radius
            // below center and a top point 1.02 radius above it.
            case "fixtures": {
                final Path outline = new Path();
                outline.moveTo(centerX, centerY + radius * 1.3f);
                outline.cubicTo(centerX - radius * 1.02f, centerY + radius * 0.42f, centerX - radius * 1.06f, centerY - radius * 0.35f, centerX, centerY - radius * 1.02f);
                outline.cubicTo(centerX + radius * 1.06f, centerY - radius * 0.35f, centerX + radius * 1.02f, centerY + radius * 0.42f, centerX, centerY + radius * 1.3f);
                canvas.drawPath(outline, paint);
                // The ball sits 0.23 radius above center, inside the upper part of the outline.
                final float ballCenterY = centerY - radius * 0.23f;
                final float ballRadius = radius * 0.45f;
                canvas.drawCircle(centerX, ballCenterY, ballRadius, paint);
                // filled pentagon in the middle of the ball
                final float pentagonRadius = ballRadius * 0.36f;
                final Path pentagon = new Path();
                for (int i = 0; i < 5; ++i) {
                    // The constant is the float form of -π/2, matching the spokes loop below.
                    // Vertex 0 therefore points straight up, and the others step 72° clockwise on
                    // screen, since y grows downward.
                    final double angle = i * Math.PI * 2.0 / 5 + -1.5707964f;
                    final float x = centerX + (float)Math.cos(angle) * pentagonRadius;
                    final float y = ballCenterY + (float)Math.sin(angle) * pentagonRadius;
                    // The first vertex starts the path, and close() later adds the edge back to
                    // it.
                    if (i == 0) {
                        pentagon.moveTo(x, y);
                    }
                    else {
                        pentagon.lineTo(x, y);
                    }
                }
                pentagon.close();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(pentagon, paint);
                paint.setStyle(Paint.Style.STROKE);
                // spokes from the pentagon towards the ball's edge
                for (int i = 0; i < 5; ++i) {
                    // Same angles as the pentagon vertices. Each spoke runs from a vertex at 0.36
                    // of the ball radius out to 0.9, stopping short of the rim.
                    final double angle = i * Math.PI * 2.0 / 5.0 - Math.PI / 2;
                    canvas.drawLine(centerX + (float)Math.cos(angle) * ballRadius * 0.36f, ballCenterY + (float)Math.sin(angle) * ballRadius * 0.36f,
                            centerX + (float)Math.cos(angle) * ballRadius * 0.9f, ballCenterY + (float)Math.sin(angle) * ballRadius * 0.9f, paint);
                }
                return;
            }
            // A filled right-pointing triangle, flanked by two pairs of open arcs at 0.92 and 1.28
            // radius.
            case "live": {
                final Path play = new Path();
                play.moveTo(centerX - radius * 0.22f, centerY - radius * 0.48f);
                play.lineTo(centerX + radius * 0.55f, centerY);
                play.lineTo(centerX - radius * 0.22f, centerY + radius * 0.48f);
                play.close();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(play, paint);
                paint.setStyle(Paint.Style.STROKE);
                // Each arc sweeps 90°. The 135° start centers it on the left side and the -45°
                // start centers it on the right. Passing useCenter false keeps them as open
                // strokes, not wedges.
                canvas.drawArc(centerX - radius * 0.92f, centerY - radius * 0.92f, centerX + radius * 0.92f, centerY + radius * 0.92f, 135.0f, 90.0f, false, paint);
                canvas.drawArc(centerX - radius * 0.92f, centerY - radius * 0.92f, centerX + radius * 0.92f, centerY + radius * 0.92f, -45.0f, 90.0f, false, paint);
                canvas.drawArc(centerX - radius * 1.28f, centerY - radius * 1.28f, centerX + radius * 1.28f, centerY + radius * 1.28f, 135.0f, 90.0f, false, paint);
                canvas.drawArc(centerX - radius * 1.28f, centerY - radius * 1.28f, centerX + radius * 1.28f, centerY + radius * 1.28f, -45.0f, 90.0f, false, paint);
                return;
            }
            case "tips": {
                final Path bulb = new Path();
                bulb.moveTo(centerX - radius * 0.68f, centerY - radius * 0.25f);
                // The last cubic ends at the starting point, so the bulb outline closes without
                // close().
                bulb.cubicTo(centerX - radius * 0.68f, centerY - radius * 1.05f, centerX + radius * 0.68f, centerY - radius * 1.05f, centerX + radius * 0.68f, centerY - radius * 0.25f);
                bulb.cubicTo(centerX + radius * 0.68f, centerY + radius * 0.2f, centerX + radius * 0.3f, centerY + radius * 0.35f, centerX + radius * 0.25f, centerY + radius * 0.55f);
                bulb.lineTo(centerX - radius * 0.25f, centerY + radius * 0.55f);
                bulb.cubicTo(centerX - radius * 0.3f, centerY + radius * 0.35f, centerX - radius * 0.68f, centerY + radius * 0.2f, centerX - radius * 0.68f, centerY - radius * 0.25f);
                canvas.drawPath(bulb, paint);
                // Two bars below the bulb, the lower one narrower.
                canvas.drawLine(centerX - radius * 0.28f, centerY + radius * 0.76f, centerX + radius * 0.28f, centerY + radius * 0.76f, paint);
                canvas.drawLine(centerX - radius * 0.18f, centerY + radius * 0.98f, centerX + radius * 0.18f, centerY + radius * 0.98f, paint);
                // Five short strokes around the upper half of the bulb: one on top, one on each
                // side, and two diagonals.
                canvas.drawLine(centerX, centerY - radius * 1.3f, centerX, centerY - radius * 1.08f, paint);
                canvas.drawLine(centerX - radius * 1.12f, centerY - radius * 0.25f, centerX - radius * 0.9f, centerY - radius * 0.25f, paint);
                canvas.drawLine(centerX + radius * 0.9f, centerY - radius * 0.25f, centerX + radius * 1.12f, centerY - radius * 0.25f, paint);
                canvas.drawLine(centerX - radius * 0.82f, centerY - radius * 0.98f, centerX - radius * 0.66f, centerY - radius * 0.82f, paint);
                canvas.drawLine(centerX + radius * 0.82f, centerY - radius * 0.98f, centerX + radius * 0.66f, centerY - radius * 0.82f, paint);
                return;
            }
            case "latest": {
                final Path badge = new Path();
                // 24 points step 15° from the top and alternate between 1.12 and 0.94 radius. The
                // even indices are the outer points, which gives a 12-pointed star outline.
                for (int i = 0; i < 24; ++i) {
                    final double angle = i * Math.PI / 12.0 - Math.PI / 2;
                    final float pointRadius = (i % 2 == 0) ? (radius * 1.12f) : (radius * 0.94f);
                    final float x = centerX + (float)Math.cos(angle) * pointRadius;
                    final float y = centerY + (float)Math.sin(angle) * pointRadius;
                    if (i == 0) {
                        badge.moveTo(x, y);
                    }
                    else {
                        badge.lineTo(x, y);
                    }
                }
                badge.close();
                canvas.drawPath(badge, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.CENTER);
                // The bold sans-serif typeface is used only for this label and is cleared
                // afterwards. Fill style and center alignment stay set, which the style reset at
                // the top of onDraw handles.
                paint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                // Text size is 0.48 radius, e.g. 13.92 px when radius is 29.
                paint.setTextSize(radius * 0.48f);
                canvas.drawText("NEW", centerX, centerY - (paint.ascent() + paint.descent()) / 2.0f, paint);
                paint.setTypeface(null);
                return;
            }
            case "iran": {
                // A closed 16-vertex outline used only as a clip region. It is never stroked
                // itself.
                final Path country = new Path();
                country.moveTo(centerX - radius * 0.82f, centerY - radius * 0.92f);
                country.lineTo(centerX - radius * 0.38f, centerY - radius * 0.72f);
                country.lineTo(centerX - radius * 0.08f, centerY - radius * 0.83f);
                country.lineTo(centerX + radius * 0.2f, centerY - radius * 0.55f);
                country.lineTo(centerX + radius * 0.66f, centerY - radius * 0.48f);
                country.lineTo(centerX + radius * 0.58f, centerY - radius * 0.12f);
                country.lineTo(centerX + radius * 0.92f, centerY + radius * 0.1f);
                country.lineTo(centerX + radius * 0.7f, centerY + radius * 0.42f);
                country.lineTo(centerX + radius * 0.55f, centerY + radius * 0.82f);
                country.lineTo(centerX + radius * 0.18f, centerY + radius * 0.68f);
                country.lineTo(centerX - radius * 0.08f, centerY + radius * 1.0f);
                country.lineTo(centerX - radius * 0.38f, centerY + radius * 0.65f);
                country.lineTo(centerX - radius * 0.78f, centerY + radius * 0.58f);
                country.lineTo(centerX - radius * 0.7f, centerY + radius * 0.18f);
                country.lineTo(centerX - radius * 0.96f, centerY - radius * 0.05f);
                country.lineTo(centerX - radius * 0.7f, centerY - radius * 0.36f);
                country.close();
                // save and restoreToCount bracket the clip so it does not reach any later drawing
                // on this canvas.
                final int save = canvas.save();
                canvas.clipPath(country);
                paint.setStyle(Paint.Style.FILL);
                // dot grid clipped to the outline
                for (float dotY = centerY - radius; dotY <= centerY + radius; dotY += MainActivity.dpFromFloat(this.activity, 2.6f)) {
                    for (float dotX = centerX - radius; dotX <= centerX + radius; dotX += MainActivity.dpFromFloat(this.activity, 2.6f)) {
                        canvas.drawCircle(dotX, dotY, MainActivity.dpFromFloat(this.activity, 0.7f), paint);
                    }
                }
                canvas.restoreToCount(save);
                return;
            }
            case "world": {
                // A circle with a narrower vertical oval inside, plus three horizontal lines. At
                // ±0.5 radius the circle's half-width is about 0.866 radius, so the outer lines
                // are cut to 0.82 radius to stay inside it.
                canvas.drawCircle(centerX, centerY, radius, paint);
                canvas.drawOval(centerX - radius * 0.45f, centerY - radius, centerX + radius * 0.45f, centerY + radius, paint);
                canvas.drawLine(centerX - radius, centerY, centerX + radius, centerY, paint);
                canvas.drawLine(centerX - radius * 0.82f, centerY - radius * 0.5f, centerX + radius * 0.82f, centerY - radius * 0.5f, paint);
                canvas.drawLine(centerX - radius * 0.82f, centerY + radius * 0.5f, centerX + radius * 0.82f, centerY + radius * 0.5f, paint);
                return;
            }
            case "standings": {
                final Path cup = new Path();
                // The cup body is closed: a flat rim 0.9 radius above center, with sides curving
                // to a bottom point 0.52 radius below. A stem, base and crossbar follow, then two
                // 180° arcs on the left and right halves.
                cup.moveTo(centerX - radius * 0.65f, centerY - radius * 0.9f);
                cup.lineTo(centerX + radius * 0.65f, centerY - radius * 0.9f);
                cup.lineTo(centerX + radius * 0.65f, centerY - radius * 0.35f);
                cup.cubicTo(centerX + radius * 0.65f, centerY + radius * 0.25f, centerX + radius * 0.3f, centerY + radius * 0.52f, centerX, centerY + radius * 0.52f);
                cup.cubicTo(centerX - radius * 0.3f, centerY + radius * 0.52f, centerX - radius * 0.65f, centerY + radius * 0.25f, centerX - radius * 0.65f, centerY - radius * 0.35f);
                cup.close();
                canvas.drawPath(cup, paint);
                canvas.drawLine(centerX, centerY + radius * 0.52f, centerX, centerY + radius * 0.92f, paint);
                canvas.drawLine(centerX - radius * 0.48f, centerY + radius * 0.92f, centerX + radius * 0.48f, centerY + radius * 0.92f, paint);
                canvas.drawLine(centerX - radius * 0.32f, centerY + radius * 0.7f, centerX + radius * 0.32f, centerY + radius * 0.7f, paint);
                canvas.drawArc(centerX - radius * 1.05f, centerY - radius * 0.7f, centerX - radius * 0.35f, centerY + radius * 0.2f, 90.0f, 180.0f, false, paint);
                canvas.drawArc(centerX + radius * 0.35f, centerY - radius * 0.7f, centerX + radius * 1.05f, centerY + radius * 0.2f, -90.0f, 180.0f, false, paint);
                return;
            }
            case "news": {
                // A square frame 2 radius wide with 2 dp corners, with three lines at -0.42, 0 and
                // +0.42 radius.
                canvas.drawRoundRect(centerX - radius, centerY - radius, centerX + radius, centerY + radius, MainActivity.dpFromInt(this.activity, 2), MainActivity.dpFromInt(this.activity, 2), paint);
                for (int j = -1; j <= 1; ++j) {
                    canvas.drawLine(centerX - radius * 0.62f, centerY + j * radius * 0.42f, centerX + radius * 0.62f, centerY + j * radius * 0.42f, paint);
                }
                return;
            }
            case "info": {
                // k and l take only -1 and +1, because the step is 2. This gives four squares 0.56
                // radius wide, centered ±0.72 radius from the middle.
                for (int k = -1; k <= 1; k += 2) {
                    for (int l = -1; l <= 1; l += 2) {
                        final float cellX = centerX + k * radius * 0.72f;
                        final float cellY = centerY + l * radius * 0.72f;
                        canvas.drawRoundRect(cellX - radius * 0.28f, cellY - radius * 0.28f, cellX + radius * 0.28f, cellY + radius * 0.28f, MainActivity.dpFromInt(this.activity, 1), MainActivity.dpFromInt(this.activity, 1), paint);
                    }
                }
                return;
            }
            case "update": {
                final Path gear = new Path();
                for (int i = 0; i < 24; ++i) {
                    final double angle = i * Math.PI * 2.0 / 24.0 - Math.PI / 2;
                    // With 24 vertices 15° apart, i % 3 values 0 and 1 use the outer radius and 2
                    // uses the inner. Each group of three makes one tooth, so the gear has 8
                    // teeth.
                    final int step = i % 3;
                    float pointRadius;
                    if (step == 0) {
                        pointRadius = radius * 1.18f;
                    }
                    else if (step == 1) {
                        pointRadius = radius * 1.18f;
                    }
                    else {
                        pointRadius = radius * 0.93f;
                    }
                    final float x = centerX + (float)Math.cos(angle) * pointRadius;
                    final float y = centerY + (float)Math.sin(angle) * pointRadius;
                    if (i == 0) {
                        gear.moveTo(x, y);
                    }
                    else {
                        gear.lineTo(x, y);
                    }
                }
                gear.close();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(gear, paint);
                // The white disc covers the gear's center. The base color is then restored and the
                // same circle is stroked as the hub outline.
                paint.setColor(Color.WHITE);
                canvas.drawCircle(centerX, centerY, radius * 0.42f, paint);
                paint.setColor(Color.rgb(28, 32, 36));
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(centerX, centerY, radius * 0.42f, paint);
                return;
            }
            case "logout": {
                // A frame offset to the left, spanning -0.95 to +0.25 radius. An arrow starts
                // inside it and points right, and the head's two strokes meet at +radius.
                canvas.drawRoundRect(centerX - radius * 0.95f, centerY - radius, centerX + radius * 0.25f, centerY + radius, MainActivity.dpFromInt(this.activity, 2), MainActivity.dpFromInt(this.activity, 2), paint);
                canvas.drawLine(centerX - radius * 0.1f, centerY, centerX + radius, centerY, paint);
                canvas.drawLine(centerX + radius, centerY, centerX + radius * 0.55f, centerY - radius * 0.42f, paint);
                canvas.drawLine(centerX + radius, centerY, centerX + radius * 0.55f, centerY + radius * 0.42f, paint);
                return;
            }
        }
    }
}
