package model

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * One slot of the picker's row of picks: its [position], an [id] (the video time it asks for,
 * 0 when none) and its [label]; [mediaItem] is the pick that fills it, null while empty.
 */
class ViewItem(val position: Int, val id: Long, val label: String) {
    var mediaItem: MediaItem? = null
}
