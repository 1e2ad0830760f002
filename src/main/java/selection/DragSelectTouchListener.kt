/*
 * Turns finger moves into selection changes through DragSelectCallback. startDragSelect arms it,
 * and while it is active it claims the gesture. Each move onto a new item rebuilds the range from
 * startPosition to that item: items newly inside save their old state and take selectState, and
 * items that leave get their saved state back. Up or cancel resets all state.
 */
package selection

import android.content.Context
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag selection over a grid: after [startDragSelect] the finger's path selects (or, when the
 * first item was being deselected, deselects) every item between the start item and the item
 * under the finger; items the range leaves again get their former state back.
 */
class DragSelectTouchListener private constructor(
    private val callback: DragSelectCallback
) : RecyclerView.OnItemTouchListener {

    private var active = false
    private var selectState = true
    private var startPosition = RecyclerView.NO_POSITION
    private var lastPosition = RecyclerView.NO_POSITION
    /**
     * Holds only the items this drag changed. The start item is never stored, so its state is left
     * to the caller.
     */
    private val originalStates = HashMap<Int, Boolean>()

    /** Starts a drag from [position]; the range takes the state [select]. */
    fun startDragSelect(select: Boolean, position: Int) {
        active = true
        selectState = select
        startPosition = position
        lastPosition = position
        originalStates.clear()
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (!active) return false
        if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) {
            stop()
            return false
        }
        // Claiming every non-final event while active sends the whole gesture to onTouchEvent
        // instead of the children.
        return true
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        if (!active) return
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val child = rv.findChildViewUnder(e.x, e.y) ?: return
                val position = rv.getChildAdapterPosition(child)
                // Skipping the same position avoids rebuilding the range on each small move within
                // one item.
                if (position != RecyclerView.NO_POSITION && position != lastPosition) {
                    updateRange(position)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stop()
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    private fun updateRange(position: Int) {
        // Example: with start 5, last 9 and the finger now on 7, the old range is 5..9 and the new
        // one is 5..7. Items 8 and 9 get their saved states back, and 6 and 7 are kept.
        val newRange = minOf(startPosition, position)..maxOf(startPosition, position)
        val oldRange = minOf(startPosition, lastPosition)..maxOf(startPosition, lastPosition)
        for (p in oldRange) {
            if (p !in newRange) {
                originalStates.remove(p)?.let { state -> callback.onItemSelectChanged(p, state) }
            }
        }
        for (p in newRange) {
            // Unselectable items are never recorded, so leaving the range never touches them.
            if (p == startPosition || originalStates.containsKey(p) || !callback.isItemSelectable(p)) continue
            originalStates[p] = callback.isItemSelected(p)
            callback.onItemSelectChanged(p, selectState)
        }
        lastPosition = position
    }

    private fun stop() {
        active = false
        startPosition = RecyclerView.NO_POSITION
        lastPosition = RecyclerView.NO_POSITION
        originalStates.clear()
    }

    companion object {
        /**
         * context and config are not used; only callback reaches the listener.
         */
        @JvmStatic
        fun create(context: Context, callback: DragSelectCallback, config: Any?): DragSelectTouchListener =
            DragSelectTouchListener(callback)
    }
}
