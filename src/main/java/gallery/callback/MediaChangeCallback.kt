package gallery.callback

import app.gallery.listener.MediaItemListener
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * What a detail screen hears of its media: one item changed (a rename), the list changed from
 * [oldList] to [newList] or went back to its default, and a fresh list is ready.
 */
interface MediaChangeCallback : MediaItemListener {
    fun onListChanged(oldList: List<MediaItem>, newList: List<MediaItem>) {}

    fun onListDefault(list: List<MediaItem>) {}

    fun onMediaListReady(mediaList: List<MediaItem>)
}
