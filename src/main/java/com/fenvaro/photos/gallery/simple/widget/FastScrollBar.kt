package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * The drag handle beside a media grid. [scrollbar] is the handle; its position follows the
 * list's scroll offset. The bar hides itself unless [enableAlwaysShow] was called.
 */
class FastScrollBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    lateinit var scrollbar: View
        private set

    private var recyclerView: RecyclerView? = null
    private var alwaysShow = false
    private var touching = false
    private var itemCount = 0

    fun initialize() {
        if (::scrollbar.isInitialized) return
        scrollbar = if (childCount > 0) getChildAt(0) else View(context).also {
            val density = resources.displayMetrics.density
            it.setBackgroundColor(Color.GRAY)
            addView(it, LayoutParams((8 * density).toInt(), (48 * density).toInt(), Gravity.END or Gravity.TOP))
        }
    }

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    fun enableAlwaysShow() {
        alwaysShow = true
        visibility = View.VISIBLE
    }

    fun onTouchStarted() {
        touching = true
        scrollbar.isPressed = true
    }

    fun onTouchReleased() {
        touching = false
        scrollbar.isPressed = false
    }

    /** The list behind the bar changed; the handle is placed again for its new length. */
    fun updateItems(items: List<*>) {
        itemCount = items.size
        updateScrollPosition()
    }

    /** Places the handle at the fraction of the list scrolled so far. */
    fun updateScrollPosition() {
        val list = recyclerView ?: return
        if (!::scrollbar.isInitialized) return
        val range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent()
        val travel = height - scrollbar.height
        if (range <= 0 || travel <= 0) {
            scrollbar.translationY = 0f
            return
        }
        val fraction = list.computeVerticalScrollOffset().toFloat() / range
        scrollbar.translationY = travel * fraction.coerceIn(0f, 1f)
    }
}
