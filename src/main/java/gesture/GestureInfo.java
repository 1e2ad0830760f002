/*
 * Each touch event updates the gesture state. With at least two pointers down, it measures the
 * line from pointer 0 to pointer 1. The first such event fixes the reference angle and span. Later
 * events update angle, scale and delta, which the listener reads through the getters during its
 * callbacks.
 */
package gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * A two-finger rotate and pinch detector. For the current gesture it reports the angle turned
 * (degrees, counter-clockwise negative as on screen), the scale (span now / span at the start)
 * and the delta of the scale since the last event.
 */
public class GestureInfo {
    public interface Listener {
        boolean onRotate(GestureInfo info);

        boolean onRotateBegin(GestureInfo info);

        void onRotateEnd(GestureInfo info);
    }

    private final Context context;
    private final Listener listener;
    private boolean active;
    private float startAngle, startSpan;
    private float angle, scale = 1f, delta;
    private float focusX, focusY;

    public GestureInfo(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Any pointer lifting ends the gesture, even if two others are still down. onRotateEnd
        // fires only for a gesture the listener accepted.
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            if (active) {
                active = false;
                listener.onRotateEnd(this);
            }
            return false;
        }
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        float a = (float) Math.toDegrees(Math.atan2(dy, dx));
        float span = (float) Math.hypot(dx, dy);
        focusX = (event.getX(0) + event.getX(1)) / 2f;
        focusY = (event.getY(0) + event.getY(1)) / 2f;
        if (!active) {
            startAngle = a;
            startSpan = span;
            angle = 0f;
            scale = 1f;
            delta = 0f;
            // The listener's answer decides whether the gesture runs. If it returns false, active
            // stays false, so the next event tries to begin again with a fresh start angle and
            // span.
            active = listener.onRotateBegin(this);
            return active;
        }
        // The angle is not wrapped: turning from 170 to -170 degrees gives -340, not 20.
        angle = a - startAngle;
        // If the pointers coincide at the start, the span is 0 and scale stays 1 instead of
        // dividing by zero. For example, a span of 150 over a start of 100 gives 1.5, and from a
        // previous 1.2 the delta is 0.3.
        float newScale = startSpan > 0f ? span / startSpan : 1f;
        delta = newScale - scale;
        scale = newScale;
        return listener.onRotate(this);
    }

    public boolean isActive() {
        return active;
    }

    public float getAngle() {
        return angle;
    }

    public float getScale() {
        return scale;
    }

    public float getDelta() {
        return delta;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public Context getContext() {
        return context;
    }
}
