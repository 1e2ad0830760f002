/*
 * Wraps the editor's children so that a two-finger pinch scales and pans all of them together,
 * while a single finger reaches them untouched. Interception hands a multi-touch stream to this
 * layout and to a ScaleGestureDetector. The detector's callbacks set one shared scale on each
 * child and add the focus movement to their translation. active marks a running pinch, and the
 * reset calls end the pinch, put the children back, or do both.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the editor canvas and lets two fingers zoom (1x to 4x) and pan it while operating is
 * allowed. A one-finger touch goes on to the canvas.
 */
public class EditorGestureFrameLayout extends FrameLayout {
    private static final float MAX_SCALE = 4f;

    private boolean canOperate = true;
    private boolean active;
    /**
     * One zoom for all children, kept between gestures and clamped to 1..MAX_SCALE.
     */
    private float scale = 1f;
    private float lastFocusX, lastFocusY;
    private final ScaleGestureDetector scaleDetector;

    public EditorGestureFrameLayout(Context context) {
        this(context, null);
    }

    public EditorGestureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                active = true;
                // Recording the starting focus makes the first onScale pan only by how far the
                // fingers have moved since the pinch began.
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new scale is the product, clamped: at 3.5 with a factor of 1.5, the product
                // 5.25 becomes 4.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float dx = detector.getFocusX() - lastFocusX;
                float dy = detector.getFocusY() - lastFocusY;
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.setScaleX(scale);
                    child.setScaleY(scale);
                    // Translation accumulates, so panning persists between gestures. Only
                    // resetTransform sets it back to zero.
                    child.setTranslationX(child.getTranslationX() + dx);
                    child.setTranslationY(child.getTranslationY() + dy);
                }
                return true;
            }
        });
    }

    public void setCanOperate(boolean canOperate) {
        this.canOperate = canOperate;
        // Turning operation off ends any pinch but keeps the zoom, so the canvas stays where it
        // was.
        if (!canOperate) resetGesture();
    }

    /** True while a two-finger gesture runs. */
    public boolean isActive() {
        return active;
    }

    /** True when the canvas is zoomed or moved from its place. */
    public boolean isTransformed() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getScaleX() != 1f || child.getTranslationX() != 0f || child.getTranslationY() != 0f) {
                return true;
            }
        }
        return false;
    }

    /** Ends the gesture in progress; the canvas keeps its zoom. */
    public void resetGesture() {
        active = false;
    }

    public void clearGesture() {
        resetGesture();
    }

    /** Puts the canvas back at 1x in its place. */
    public void resetTransform() {
        scale = 1f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setScaleX(1f);
            child.setScaleY(1f);
            child.setTranslationX(0f);
            child.setTranslationY(0f);
        }
    }

    public void reset() {
        resetGesture();
        resetTransform();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canOperate) return false;
        // A single finger is never intercepted, so the child gets it. Once a second finger
        // arrives, the layout takes over the stream, the child is sent a cancel, and later events
        // come to onTouchEvent.
        if (ev.getPointerCount() > 1) {
            scaleDetector.onTouchEvent(ev);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canOperate) return false;
        // Every event reaches the detector here. Lifting or cancelling ends the active flag, and
        // returning true keeps the rest of the gesture coming to this layout.
        scaleDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            active = false;
        }
        return true;
    }
}
