package com.fenvaro.photos.gallery.simple.ui.media

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * The media grid's layout manager: a vertical grid of [spanCount] columns.
 */
class MediaLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    // A list replaced while a layout is pending can leave stale positions; such a pass is
    // dropped instead of crashing the screen.
    override fun supportsPredictiveItemAnimations(): Boolean = false
}
