package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A detail page that can be dragged up or down to close it. The drag starts only when the
 * listener allows it; on release past a quarter of the height (and when the listener allows
 * dismissing) the page is dismissed, otherwise it settles back.
 */
class DismissFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface DismissListener {
        /** The drag moved; [percent] is the offset as a fraction of the height. */
        fun onSettle(percent: Float)
        fun canDismiss(): Boolean
        fun onDismiss()
        fun onDrag(dy: Float)
        fun onDragStart()
        fun getDragScale(): Float
        fun canContinueDrag(): Boolean
        fun onCancel()
        fun canStartDrag(): Boolean
    }

    private var dismissListener: DismissListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var dragged = false

    fun setDismissListener(listener: DismissListener?) {
        dismissListener = listener
    }

    fun isDragged(): Boolean = dragged

    /** Puts the page back where it was, ending any drag. */
    fun resetDrag() {
        dragged = false
        translationY = 0f
        scaleX = 1f
        scaleY = 1f
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.rawY
            MotionEvent.ACTION_MOVE -> {
                val listener = dismissListener ?: return false
                if (!dragged && ev.pointerCount == 1 && abs(ev.rawY - downY) > touchSlop && listener.canStartDrag()) {
                    dragged = true
                    listener.onDragStart()
                    return true
                }
            }
        }
        return dragged
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val listener = dismissListener ?: return super.onTouchEvent(event)
        if (!dragged) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (!listener.canContinueDrag()) return true
                val dy = event.rawY - downY
                translationY = dy
                val percent = if (height > 0) abs(dy) / height else 0f
                val scale = 1f - percent * listener.getDragScale()
                scaleX = scale
                scaleY = scale
                listener.onDrag(dy)
                listener.onSettle(percent)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val far = height > 0 && abs(translationY) > height / 4f
                if (far && listener.canDismiss()) {
                    listener.onDismiss()
                } else {
                    resetDrag()
                    listener.onCancel()
                }
            }
        }
        return true
    }
}
