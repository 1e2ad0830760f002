/*
 * Spaces grid items with fixed top and bottom padding from dimension resources, and with side
 * padding derived from each item's column so that gaps between columns equal the item offset.
 */
package app.viewpager

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import promotion.PromotionFlags

class GridSpacingDecoration(
    context: Context, @DimenRes itemOffsetId: Int, @DimenRes spaceTop: Int, @DimenRes spaceBottom: Int
) : RecyclerView.ItemDecoration() {

    private var itemOffset = context.resources.getDimensionPixelSize(itemOffsetId)
    private var spaceTop = context.resources.getDimensionPixelSize(spaceTop)
    private var spaceBottom = context.resources.getDimensionPixelSize(spaceBottom)
    private var spanCount = 1
    private var isRtl = PromotionFlags.isRtl(context)

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        // Both casts assume a GridLayoutManager; any other layout manager or params type throws
        // ClassCastException.
        val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
        val layoutManager = parent.layoutManager as GridLayoutManager
        val spanSize = layoutParams.spanSize
        val spanIndex = layoutParams.spanIndex
        // Columns available at this span size: 4 spans with span size 2 give 2 columns, and span
        // index 2 maps to column 1.
        val realSpanCount = layoutManager.spanCount / spanSize
        val column = spanIndex / spanSize
        // The horizontal offset is split between neighbouring columns; mirrored for right-to-left layouts
        if (isRtl) {
            outRect.right = itemOffset * column / realSpanCount
            outRect.left = itemOffset - (itemOffset * (column + 1)) / realSpanCount
        } else {
            // With offset 12 and 3 columns, left/right are 0/8, 4/4 and 8/0, so each inner gap
            // totals 12 and the outer edges get none.
            outRect.left = itemOffset * column / realSpanCount
            outRect.right = itemOffset - itemOffset * (column + 1) / realSpanCount
        }
        outRect.top = spaceTop
        outRect.bottom = spaceBottom
    }
}
