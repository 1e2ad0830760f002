package model

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * One of the scan's built-in albums (by album type) with the media it gathered.
 */
class AlbumInfo(val type: Int) {
    val items: MutableList<MediaItem> = ArrayList()
}
