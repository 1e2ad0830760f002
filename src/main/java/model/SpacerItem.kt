package model

/**
 * A full-width gap row (where an ad banner may show) between the grid's rows, placed at [index]
 * next to the media taken at [mediaTime].
 */
class SpacerItem : NonMediaItem() {
    val id: Long = nextId++
    var index: Int = -1
        private set
    var mediaTime: Long = 0
        private set

    fun setIndex(index: Int) {
        this.index = index
    }

    fun setMedia(timestamp: Long) {
        mediaTime = timestamp
    }

    private companion object {
        var nextId = 1L
    }
}
