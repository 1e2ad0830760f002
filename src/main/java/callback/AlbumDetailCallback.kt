package callback

import com.fenvaro.photos.gallery.data.bean.GalleryItem

/**
 * Receives the items of the albums asked for, with the mode the caller passed along.
 */
interface AlbumDetailCallback {
    fun onAlbumDetail(items: List<GalleryItem>, mode: Int)
}
