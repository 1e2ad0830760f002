/*
 * Bottom control bar for the media detail screen; it only overrides getLayoutID to return
 * LayoutIds.mediaDetailBottomControlBar and leaves all other behavior to
 * GalleryDetailBottomControlBar.
 */
package com.fenvaro.photos.gallery.widget

import android.content.Context
import android.util.AttributeSet
import com.fenvaro.photos.gallery.common.lib.widget.GalleryDetailBottomControlBar
import resources.LayoutIds

class LibMediaDetailBottomControlBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GalleryDetailBottomControlBar(context, attrs, defStyleAttr) {

    override fun getLayoutID(): Int {
        return LayoutIds.mediaDetailBottomControlBar
    }
}
