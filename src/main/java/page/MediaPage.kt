package page

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * One load of a gallery list: [items] as shown (headers, group rows and ad spacers included) and
 * [sortedMediaItems], the media the repository returned, in its sort order. The counts are filled
 * in by the view model from the shown items.
 */
class MediaPage<T>(
    var items: List<T> = emptyList(),
    val sortedMediaItems: List<MediaItem> = items.filterIsInstance<MediaItem>()
) {
    var imageCount: Int = 0
    var videoCount: Int = 0

    val allMediaItems: List<MediaItem>
        get() = sortedMediaItems
}
