/*
 * Contract a gallery grid queries for its contents, layout, placeholder image and selection state,
 * adding long-press and double-tap events to the inherited page and click callbacks.
 */
package app.gallery.listener

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * @ClassName: GalleryOptions
 */
interface GalleryOptions : ItemClickListener {

    fun isEmpty(): Boolean

    fun getCount(): Int

    fun isHeader(position: Int): Boolean

    fun getPositionOf(mediaItem: MediaItem): Int

    fun getGlideRequest(): RequestBuilder<Drawable>

    fun getPlaceholder(): Drawable?

    fun getSpanCount(): Int

    /**
     * Defaults to allowing selection at every position unless an implementation overrides it.
     */
    fun canSelect(position: Int) = true

    fun isFastScroll(): Boolean

    fun isSelectionMode(): Boolean

    fun onItemLongPress(result: View?, position: Int)

    fun onItemDoubleTap(result: View?, position: Int)
}
