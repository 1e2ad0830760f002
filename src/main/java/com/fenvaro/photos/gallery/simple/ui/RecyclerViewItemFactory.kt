/*
 * Pre-inflates RecyclerView item views ahead of the scroll direction so the adapter can take
 * ready-made view holders. As a scroll listener it tracks the LinearLayoutManager's visible range
 * and queues up to maxPreload positions beyond it. Each queued position is inflated off the main
 * thread, turned into a holder on the main thread and pushed into a per-view-type pool.
 * obtainViewHolder pops from that pool or falls back to the provider, and its first call starts
 * the first preload.
 */
package com.fenvaro.photos.gallery.simple.ui

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Pools
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class RecyclerViewItemFactory(
    context: Context,
    private val provider: ViewHolderProvider,
    private val maxPreload: Int,
    private val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.OnScrollListener() {
    private val viewHolderPools: MutableMap<Int, ViewHolderPool<RecyclerView.ViewHolder>> =
        mutableMapOf()
    private val inflater = LayoutInflater.from(context)

    private var lastFirstVisible = RecyclerView.NO_POSITION

    private var lastVisibleCount: Int = -1

    private var itemCount: Int = 0

    private var firstLayout = true

    /**
     * preloadStart and preloadEnd bound the last queued window so the next call skips positions
     * already queued.
     */
    private var preloadStart: Int = 0

    private var preloadEnd: Int = 0

    private fun asyncCreateViewHolder(position: Int) {
        val itemViewType = provider.getItemType(position)
        val viewHolderPool = viewHolderPools[itemViewType]
        // The full check runs before the coroutine starts, so inflations already in flight can
        // still arrive once the pool is full. release then returns false and that holder is
        // dropped.
        if (viewHolderPool?.let { it.isFull } == true) return
        val viewId = provider.getLayoutResId(itemViewType)
        if (viewId > 0) {
            lifecycleScope.launch(Dispatchers.Default) {
                // Inflation runs on Dispatchers.Default with no parent; the holder is created and
                // pooled back on Main.
                val itemView = inflater.inflate(viewId, null)
                withContext(Dispatchers.Main) {
                    val holder = provider.createViewHolderFromView(itemView, itemViewType)
                    if (holder != null) {
                        if (viewHolderPools[itemViewType] == null) {
                            viewHolderPools[itemViewType] = ViewHolderPool(maxPreload)
                        }
                        viewHolderPools[itemViewType]?.release(holder)
                    }
                }
            }
        }
    }

    // Inflates view holders for the positions not yet preloaded, in scroll order.
    private fun preloadRange(lastPos: Int, currentPos: Int) {
        val startPos: Int
        val endPos: Int
        if (lastPos < currentPos) {
            startPos = max(preloadEnd, lastPos)
            endPos = currentPos
        } else {
            startPos = currentPos
            endPos = min(preloadStart, lastPos)
        }
        // firstPosition holds the upper bound and lastPosition the lower. Forward example with
        // maxPreload 5, preloadEnd 25, lastPos 22 and currentPos 27: startPos is max(25, 22) = 25,
        // so only 25 and 26 are queued. The window then becomes 25 to 27. Both bounds are capped
        // at itemCount, and a negative backward target is clamped to 0.
        val firstPosition = min(itemCount, endPos)
        val lastPosition = min(itemCount, max(0, startPos))
        if (lastPos < currentPos) {
            for (position in lastPosition until firstPosition) {
                asyncCreateViewHolder(position)
            }
        } else {
            for (position in firstPosition - 1 downTo lastPosition) {
                asyncCreateViewHolder(position)
            }
        }
        preloadStart = lastPosition
        preloadEnd = firstPosition
    }

    private fun updateVisibleRange(View: RecyclerView) {
        // The cast and the !! throw unless a LinearLayoutManager and an adapter are set.
        val layoutManager = View.layoutManager as LinearLayoutManager
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        val visible = abs(firstVisible - lastVisible)
        val itemCount = View.adapter!!.itemCount
        // Skips the update when the first position, the span (one less than the visible count) and
        // the item count are all unchanged.
        if (firstVisible == lastFirstVisible && visible == lastVisibleCount && itemCount == this.itemCount) return
        this.itemCount = itemCount
        // lastFirstVisible starts at NO_POSITION, so the first laid-out position counts as a
        // forward move. Forward preloading begins past the last visible item, backward preloading
        // below the first.
        if (firstVisible > lastFirstVisible) {
            preloadAround(firstVisible + visible, true)
        } else if (firstVisible < lastFirstVisible) {
            preloadAround(firstVisible, false)
        }
        lastFirstVisible = firstVisible
        lastVisibleCount = visible
    }

    fun obtainViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Seeds the preload window once, because no scroll event has yet reached
        // updateVisibleRange.
        if (firstLayout) {
            firstLayout = false
            if (viewGroup is RecyclerView) {
                updateVisibleRange(viewGroup)
            }
        }
        return viewHolderPools[viewType]?.acquire() ?: provider.createItemViewHolder(
            viewGroup, viewType
        )
    }

    private fun preloadAround(position: Int, isForward: Boolean) {
        preloadRange(
            position, position + if (isForward) maxPreload else -maxPreload
        )
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        updateVisibleRange(recyclerView)
    }

    /**
     * A type is preloaded only when getLayoutResId returns above zero; a null from
     * createViewHolderFromView skips pooling that view.
     */
    interface ViewHolderProvider {
        fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

        fun getLayoutResId(viewType: Int): Int

        fun getItemType(position: Int): Int

        fun createViewHolderFromView(itemView: View, viewType: Int): RecyclerView.ViewHolder?
    }

    inner class ViewHolderPool<T : Any>(private val maxPoolSize: Int) :
        Pools.Pool<T> {
        private val instances: SparseArray<T> = SparseArray(maxPoolSize)
        private var size: Int = 0
        override fun release(instance: T): Boolean {
            // Holders form a stack in keys 0 to size - 1; releasing the same instance twice
            // throws.
            if (instances.indexOfValue(instance) >= 0) {
                throw IllegalStateException("Already in the pool!")
            }
            if (size < maxPoolSize) {
                instances.put(size, instance)
                size++
                return true
            }
            return false
        }

        override fun acquire(): T? =
            if (size > 0) instances[--size].apply { instances.remove(size) } else null

        val isFull: Boolean
            get() = size >= maxPoolSize
    }
}
