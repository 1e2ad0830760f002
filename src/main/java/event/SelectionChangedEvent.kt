package event

/**
 * A pick was added ([action] 0) or removed ([action] 1) in a picker grid or its preview.
 */
class SelectionChangedEvent(val action: Int, val mediaItem: com.fenvaro.photos.gallery.data.bean.MediaItem) {
    val type: Int get() = action
    val item: com.fenvaro.photos.gallery.data.bean.MediaItem get() = mediaItem
}
