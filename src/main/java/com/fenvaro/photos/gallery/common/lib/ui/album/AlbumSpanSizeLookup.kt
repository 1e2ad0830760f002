/*
 * Sizes grid cells for album rows: view type 1 takes 12 spans and any other row takes 2 in
 * landscape or 4 in portrait, so a type-1 row is three portrait cells wide.
 */
package com.fenvaro.photos.gallery.common.lib.ui.album

import android.content.res.Configuration
import androidx.recyclerview.widget.GridLayoutManager
import albums.AlbumAdapter

class AlbumSpanSizeLookup(
    private val adapter: AlbumAdapter,
    private val orientation: Int
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return when (adapter.getItemViewType(position)) {
            1 -> 12
            else -> {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 4
            }
        }
    }
}
