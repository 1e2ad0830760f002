package listener

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * What a media grid tells its cells: clicks, the selection and how thumbnails load.
 */
interface MediaItemListener {
    fun onItemClick(view: View, position: Int)

    fun onItemLongClick(view: View, position: Int)

    fun onItemDetailClick(view: View, position: Int)

    fun isInSelectMode(): Boolean

    fun isSelected(position: Int): Boolean

    fun getPlaceholder(): Drawable?

    /** The most items that may be selected; -1 for no limit. */
    fun getSelectLimit(): Int

    /** The item's index among the selected ones; -1 when not selected. */
    fun getSelectedIndex(mediaItem: MediaItem): Int

    fun getRequestBuilder(): RequestBuilder<Drawable>

    fun isLargeGrid(): Boolean

    fun isItemInfoShown(): Boolean

    fun getSpanCount(): Int
}
