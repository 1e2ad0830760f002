/*
 * Classifies a touch sequence as a horizontal or vertical drag once it moves past the touch slop
 * along its dominant axis, then streams per-move deltas to the listener and reports the end with
 * totals. Both entry points share the origin, last-position and drag fields, so ACTION_DOWN must
 * reach one of them first to set the origin. Once a drag is recognized, its mode stays fixed until
 * up or cancel. Raw screen coordinates keep the deltas independent of where the view sits.
 */
package com.fenvaro.camera.ui

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.core.view.MotionEventCompat
import kotlin.math.abs

class TouchGestureDetector(
    context: Context,
    private val listener: TouchGestureListener
) {
    interface TouchGestureListener {
        fun onVerticalDrag(dx: Float, dy: Float, totalDy: Float)
        fun onHorizontalDrag(dx: Float, dy: Float)
        fun onDragEnd(dragMode: Int, totalDx: Float, totalDy: Float)
    }

    companion object

    // 4 = horizontal drag, 1 = vertical drag
    private var dragMode = 0
    /**
     * Pixels of movement, scaled for screen density, that must be exceeded before a drag is
     * recognized.
     */
    private val mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var isDragging = false

    /**
     * Reports the end only when a drag was recognized, then clears the flag. dragMode is left as
     * it is and is overwritten by the next recognition.
     */
    private fun finishGesture(x: Float, y: Float) {
        if (isDragging) {
            listener.onDragEnd(dragMode, x - downX, y - downY)
        }
        isDragging = false
    }

    fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val action = MotionEventCompat.getActionMasked(event)
        val x = event.rawX
        val y = event.rawY

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            finishGesture(downX, downY)
            return false
        }

        // Before a drag is recognized this returns false; after that, it returns true for every
        // event until up or cancel.
        if (action == MotionEvent.ACTION_DOWN || !isDragging) {
            if (action == MotionEvent.ACTION_DOWN) {
                lastX = x;
                downX = x
                lastY = y;
                downY = y
            } else if (action == MotionEvent.ACTION_MOVE) {
                val absDx = abs(x - downX)
                val absDy = abs(y - downY)
                if (absDx > mTouchSlop && absDx > absDy) {
                    isDragging = true
                    dragMode = 4
                } else if (absDy > mTouchSlop && absDy > absDx) {
                    isDragging = true
                    dragMode = 1
                }
            }
            return isDragging
        }
        return true
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        val action = MotionEventCompat.getActionMasked(event)
        val x = event.rawX
        val y = event.rawY

        if (action == MotionEvent.ACTION_DOWN) {
            lastX = x;
            downX = x
            lastY = y;
            downY = y
            return true
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            finishGesture(x, y)
            return true
        }
        if (action == MotionEvent.ACTION_MOVE) {
            val dx = x - lastX
            val dy = y - lastY
            lastX = x
            lastY = y

            if (isDragging) {
                if (dragMode == 4) {
                    listener.onHorizontalDrag(dx, dy)
                } else if (dragMode == 1) {
                    listener.onVerticalDrag(dx, dy, y - downY)
                }
            } else {
                val absDx = abs(x - downX)
                val absDy = abs(y - downY)
                // With a slop of 8, a move 12 across and 5 down picks horizontal. If both offsets
                // are equal, neither branch fires and recognition waits. The move that triggers
                // recognition is not itself dispatched.
                if (absDx > mTouchSlop && absDx > absDy) {
                    isDragging = true
                    dragMode = 4
                } else if (absDy > mTouchSlop && absDy > absDx) {
                    isDragging = true
                    dragMode = 1
                }
            }
        }
        return true
    }
}
