/*
 * Touch layer over a camera preview that turns raw touches into swipe, vertical scroll, tap and
 * pinch callbacks. dispatchTouchEvent sends single-pointer events to a GestureDetector backed by
 * gestureListener and multi-pointer events to a ScaleGestureDetector that calls this view's scale
 * methods, and hands every event to the optional touch listener as well. Flags set through the
 * setters decide which paths run, and swipe direction is judged against the orientation reported
 * by the UI callback.
 */
package com.fenvaro.lib.cameracompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 *  A custom view which detects vertical scroll, swipe, tap and scale gestures on the preview.
 */

public class PreviewGestures extends View
        implements ScaleGestureDetector.OnScaleGestureListener {


    public interface SwipeListener {
        void onForwardSwipe();
        void onBackwardSwipe();
    }

    public interface ScaleListener {
        void onScale(float scale);
        void onScaleEnd();
        void onScaleBegin();
    }

    /**
     * isScrollable is asked on every scroll event, so the listener can switch scrolling on and off
     * in the middle of a gesture.
     */
    public interface VerticalScrollListener {
        void onVerticalScroll(float offset);
        boolean isScrollable();
    }

    public interface TapListener {
        void onTap(int x, int y);
    }

    private int height;
    private GestureDetector gestureDetector;
    private boolean horizontalSwipe;
    private boolean enabled;
    private View.OnTouchListener touchListener;
    private int width;
    /**
     * Minimum distance in pixels a finger must travel along the dominant axis before a swipe
     * counts; read from a dimension resource in initialize.
     */
    private int touchSlop;
    private SwipeListener swipeListener;
    private ScaleListener scaleListener;
    /**
     * Set when a swipe fires and cleared in onDown, so one touch sequence reports at most one
     * swipe however far the finger keeps moving.
     */
    private boolean swipeTriggered = false;
    private ScaleGestureDetector scaleDetector;
    private Set<TapListener> tapListeners;
    private boolean supportScale = true;
    private boolean zoomOnly;
    private boolean zoomEnabled;
    private VerticalScrollListener verticalScrollListener;
    private int gestureMode;
    private CooCamera.UICallback uiCallback;

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Distances are start minus current, so a positive distX means the finger moved left and a
        // positive distY means it moved up. A swipe needs travel beyond touchSlop on the axis
        // chosen for the rotation and more than twice the travel on the other axis. At rotation 0,
        // a move from x=500 to x=300 with 20 px of vertical drift gives distX 200 and distY 20; if
        // 200 exceeds touchSlop, 200 > 40 makes it backward.
        private boolean isBackwardSwipe(int rotation, int distX, int distY) {
            boolean ret = false;
            switch (rotation) {
                case 90:
                    if (distY < 0
                            && Math.abs(distY) > touchSlop
                            && Math.abs(distY) > Math.abs(distX) * 2) {
                        ret = true;
                    }
                    break;
                case 180:
                    if (distX < 0
                            && Math.abs(distX) > touchSlop
                            && Math.abs(distX) > Math.abs(distY) * 2) {
                        ret = true;
                    }
                    break;
                case 270:
                    if (distY > 0
                            && Math.abs(distY) > touchSlop
                            && Math.abs(distY) > Math.abs(distX) * 2) {
                        ret = true;
                    }
                    break;
                default:
                    if (distX > 0
                            && Math.abs(distX) > touchSlop
                            && Math.abs(distX) > Math.abs(distY) * 2) {
                        ret = true;
                    }
                    break;
            }
            return ret;
        }

        // Mirrors isBackwardSwipe with each sign reversed: at rotation 0 a rightward move (distX <
        // 0) is forward, at 90 an upward one (distY > 0). Any rotation other than 90, 180 or 270
        // uses the rotation-0 rule.
        private boolean isForwardSwipe(int rotation, int distX, int distY) {
            boolean ret = false;
            switch (rotation) {
                case 90:
                    if (distY > 0
                            && Math.abs(distY) > touchSlop
                            && Math.abs(distY) > Math.abs(distX) * 2) {
                        ret = true;
                    }
                    break;
                case 180:
                    if (distX > 0
                            && Math.abs(distX) > touchSlop
                            && Math.abs(distX) > Math.abs(distY) * 2) {
                        ret = true;
                    }
                    break;
                case 270:
                    if (distY < 0
                            && Math.abs(distY) > touchSlop
                            && Math.abs(distY) > Math.abs(distX) * 2) {
                        ret = true;
                    }
                    break;
                default:
                    if (distX < 0
                            && Math.abs(distX) > touchSlop
                            && Math.abs(distX) > Math.abs(distY) * 2) {
                        ret = true;
                    }
                    break;
            }
            return ret;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            swipeTriggered = false;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {

            // Without the starting down event no distance can be measured.
            if (e1 == null) {
                return false;
            } else if (zoomOnly || gestureMode == 2) {
                return false;
            }
            // Total distance from the down event, unlike distanceX/Y, which the detector gives
            // relative to the previous scroll event.
            int distX = (int) (e1.getX() - e2.getX());
            int distY = (int) (e1.getY() - e2.getY());
            if (horizontalSwipe) {
                // Without a UI callback the rotation-0 rule applies.
                int rotation = uiCallback != null ? uiCallback.getOrientation() : 0;
                if (swipeListener != null && !swipeTriggered) {
                    if (isForwardSwipe(rotation, distX, distY)) {
                        swipeTriggered = true;
                        swipeListener.onForwardSwipe();
                        return true;
                    }
                    if (isBackwardSwipe(rotation, distX, distY)) {
                        swipeTriggered = true;
                        swipeListener.onBackwardSwipe();
                        return true;
                    }
                }
            }
            if (verticalScrollListener != null) {
                if (verticalScrollListener.isScrollable()) {
                    // distanceY is per event, so the listener receives incremental offsets; events
                    // that fired a swipe return early and skip this call, but later events in the
                    // same sequence still reach it.
                    verticalScrollListener.onVerticalScroll(distanceY);
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Every registered tap listener gets the truncated coordinates, in no fixed order
            // since they sit in a HashSet; the tap counts as handled only when at least one
            // listener exists.
            if (tapListeners.size() > 0) {
                Iterator<TapListener> iterator = tapListeners.iterator();
                while (iterator.hasNext()) {
                    TapListener next = iterator.next();
                    next.onTap((int) e.getX(), (int) e.getY());
                }
                return true;
            }
            return false;
        }
    };


    public PreviewGestures(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public PreviewGestures(Context c, AttributeSet as) {
        super(c, as);
        initialize(c);
    }

    /**
     * Called from both constructors, so the detectors, the listener set and the defaults exist
     * before the first touch arrives.
     */
    private void initialize(Context c) {
        scaleDetector = new ScaleGestureDetector(c, this);
        gestureDetector = new GestureDetector(gestureListener);
        tapListeners = new HashSet<>();
        enabled = true;
        zoomEnabled = true;
        zoomOnly = false;
        gestureMode = 0;
        horizontalSwipe = true;
        touchSlop = c.getResources().getDimensionPixelSize(DimensionIds.swipeThreshold);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed, so it can go to views underneath.
        if (!enabled) {
            return false;
        }

        // Single-pointer events go to the gesture detector, multi-pointer ones to scaling
        if (ev.getPointerCount() <= 1) {
            gestureDetector.onTouchEvent(ev);
        } else if (supportScale && zoomEnabled) {
            // While scaling is off, multi-pointer events reach neither detector; only the touch
            // listener sees them.
            scaleDetector.onTouchEvent(ev);
        }
        if (touchListener != null) {
            touchListener.onTouch(this, ev);
        }
        // Every event is consumed while enabled, whether or not a gesture matched.
        return true;
    }


    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (scaleListener != null) {
            scaleListener.onScale(detector.getScaleFactor());
        }
        // Returning false makes the detector keep accumulating, so each factor passed on is
        // measured from the span at onScaleBegin rather than from the previous event.
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (scaleListener != null) {
            scaleListener.onScaleBegin();
        }
        // true lets the detector continue the scale gesture; false would end it here.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (scaleListener != null) {
            scaleListener.onScaleEnd();
        }
    }

    public void addTapListener(TapListener l) {
        // Set semantics: adding the same listener twice still gives one call per tap.
        tapListeners.add(l);
    }

    @Override
    public void setEnabled(boolean y) {
        // Replaces View's enabled state with a flag read by dispatchTouchEvent and isEnabled.
        enabled = y;
    }


    public void setIsHorizontalSwipe(boolean y) {
        horizontalSwipe = y;
    }

    public void setIsSupportScale(boolean y) {
        supportScale = y;
    }

    public void setOnScaleListener(ScaleListener l) {
        scaleListener = l;
    }

    public void setOnVerticalScrollListener(VerticalScrollListener l) {
        verticalScrollListener = l;
    }

    public void setSwipeListener(SwipeListener l) {
        swipeListener = l;
    }

    public void setTouchListener(View.OnTouchListener l) {
        touchListener = l;
    }

    public void setUICallback(CooCamera.UICallback callback) {
        uiCallback = callback;
    }

    public void setZoomEnabled(boolean y) {
        zoomEnabled = y;
    }

    public void setZoomOnly(boolean y) {
        // Suppresses swipes and vertical scrolling in onScroll; taps still work, and pinch zoom
        // too while zoom is enabled.
        zoomOnly = y;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Records the laid-out size in width and height.
        width = w;
        height = h;
    }

}
