package app.gallery.util

import com.fenvaro.photos.gallery.data.bean.MediaItem

/** Which media the gallery's lists leave out: those moved into the vault or the recycle bin. */
object MediaFilter {
    @JvmStatic
    fun isExcluded(item: MediaItem): Boolean = item.isPrivate || item.isRecycled
}
