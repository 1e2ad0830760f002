package callback

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Told what a move to or from an album or the private vault did to the items.
 */
interface ItemChangeCallback {
    /** A move between albums: the items that stay and the items that moved. */
    fun onItemsUpdated(first: List<MediaItem>, second: List<MediaItem>) {}

    /** The items moved into the private vault. */
    fun onItemsChanged(items: List<MediaItem>) {}

    /** The items brought back out of the private vault or the recycle bin. */
    fun onItemsRestored(items: List<MediaItem>) {}
}
