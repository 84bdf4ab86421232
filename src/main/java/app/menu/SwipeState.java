package app.menu;

/**
 * Tracks finger-drag state for drawer swipe gestures.
 */
public final class SwipeState {
    /**
     * Pixels per dp, used to turn the dp thresholds into pixels.
     */
    public final float density;
    public boolean tracking;
    public float startX;
    public float startY;

    public SwipeState(float density) {
        this.density = density;
    }
}
