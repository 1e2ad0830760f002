package media.process

import com.fenvaro.photos.gallery.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Moves a batch of media items one by one, reporting progress after each, then lets the
 * subclass flush what it recorded and reports completion.
 */
abstract class BatchProcessor(
    private val items: List<MediaItem>,
    private val callback: SyncCallback?
) {
    abstract fun moveToAlbum(mediaItem: MediaItem)

    abstract fun flush()

    fun run() {
        items.forEachIndexed { index, item ->
            moveToAlbum(item)
            callback?.onProgress(index + 1)
        }
        flush()
        callback?.onComplete()
    }
}
