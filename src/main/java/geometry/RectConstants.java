package geometry;

import android.graphics.RectF;

/** Rectangles that fields start from (copy them, never change them). */
public final class RectConstants {
    private RectConstants() {
    }

    /** Nothing laid out yet. */
    public static final RectF EMPTY = new RectF(0f, 0f, 0f, 0f);
    /** The unit square, a layer's bounds before its first layout. */
    public static final RectF DEFAULT_BOUNDS = new RectF(0f, 0f, 1f, 1f);
    public static final RectF DEFAULT_RECT = DEFAULT_BOUNDS;
    public static final RectF DEFAULT = DEFAULT_BOUNDS;
    /** A marker for "not set", distinct from any laid-out rectangle. */
    public static final RectF UNSET = new RectF(-1f, -1f, -1f, -1f);
}
