package callback

import android.view.View
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.OtherAlbumItem

/** Taps in an album list. */
interface AlbumCallback {
    /** [view]: the album's row. */
    fun onAlbumClick(view: View, album: AlbumItem, position: Int)

    /** The "other albums" entry, which stands for the folders outside the main albums. */
    fun onOtherAlbumClick(album: OtherAlbumItem) {}

    /** The placeholder row (the "more albums" entry). */
    fun onPlaceholderClick() {}
}
