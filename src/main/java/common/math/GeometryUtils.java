package common.math;

/** Two-finger/handle geometry around a centre point. */
public final class GeometryUtils {
    private GeometryUtils() {
    }

    /** How much farther (x1, y1) is from the centre than (x0, y0): the scale of a drag. */
    public static float distance(float cx, float cy, float x0, float y0, float x1, float y1) {
        double d0 = Math.hypot(x0 - cx, y0 - cy);
        double d1 = Math.hypot(x1 - cx, y1 - cy);
        return d0 == 0 ? 1f : (float) (d1 / d0);
    }

    /** The angle in degrees turned about the centre from (x0, y0) to (x1, y1), clockwise positive. */
    public static float angle(float cx, float cy, float x0, float y0, float x1, float y1) {
        double a0 = Math.atan2(y0 - cy, x0 - cx);
        double a1 = Math.atan2(y1 - cy, x1 - cx);
        return (float) Math.toDegrees(a1 - a0);
    }
}
