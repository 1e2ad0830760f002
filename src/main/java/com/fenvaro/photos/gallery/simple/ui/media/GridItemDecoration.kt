/*
 * Offsets each grid cell so the gaps between columns and below rows equal the margin while the
 * outer side edges stay flush.
 */
package com.fenvaro.photos.gallery.simple.ui.media

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of [margin] pixels between the cells of the media grid; full-width rows (headers)
 * get no side spacing.
 */
class GridItemDecoration(private val margin: Int) : RecyclerView.ItemDecoration() {

    private var thumbnailSize = 0

    fun setThumbnailSize(size: Int) {
        thumbnailSize = size
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager as? GridLayoutManager ?: return
        val params = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        val spanCount = layoutManager.spanCount
        // A row spanning all columns, such as a header, gets no offsets, not even the bottom
        // margin.
        if (params.spanSize >= spanCount) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val column = params.spanIndex
        // With margin 12 and 3 columns, left/right come out as 0/8, 4/4 and 8/0: each cell gives
        // up 8 pixels, so all cells stay the same width, and neighbours meet 12 apart.
        outRect.left = margin * column / spanCount
        outRect.right = margin - margin * (column + 1) / spanCount
        outRect.bottom = margin
    }
}
