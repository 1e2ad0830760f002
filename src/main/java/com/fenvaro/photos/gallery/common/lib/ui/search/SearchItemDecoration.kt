/*
 * Gives every search item a 14dp gap on its trailing edge and the first item a 13dp gap on its
 * leading edge, swapping left and right when PromotionFlags reports right-to-left.
 */
package com.fenvaro.photos.gallery.common.lib.ui.search

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import promotion.PromotionFlags
import app.gallery.util.DisplayUtils

/**
 * Adds horizontal spacing between search items, with extra leading space
 * before the first item. Honours right-to-left layouts.
 */
class SearchItemDecoration: RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        // A view that is being removed reports NO_POSITION (-1), so it gets only the trailing gap;
        // in a left-to-right layout the first item ends with left 13dp and right 14dp.
        val position = parent.getChildAdapterPosition(view)
        if (position == 0) {
            if (PromotionFlags.isRtl(view.context))
                outRect.right = DisplayUtils.dpToPx(view.context, 13)
            else
                outRect.left = DisplayUtils.dpToPx(view.context, 13)
        }

        if (PromotionFlags.isRtl(view.context))
            outRect.left = DisplayUtils.dpToPx(view.context, 14)
        else
            outRect.right = DisplayUtils.dpToPx(view.context, 14)
    }
}
