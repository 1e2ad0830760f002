/*
 * Base for batch processors of media items. processAll runs processBatch only after setIdle(false)
 * is called. It then sets idle back to true and clears forceUpdate, so a forced update covers one
 * batch and the next batch needs another setIdle(false).
 */
package app.gallery.process

import com.fenvaro.photos.gallery.data.bean.MediaItem

abstract class MediaItemProcessor<T : MediaItem?> {

    private var forceUpdate = false

    @Volatile
    private var idle = true

    fun processAll(data: List<T>) {
        // Busy-waits until another thread clears the flag through setIdle(false).
        while (idle) {

        }
        processBatch(data)
        idle = true
        forceUpdate = false
    }

    abstract fun processBatch(data: List<T>)

    fun isForceUpdate(): Boolean {
        return forceUpdate
    }

    fun setForceUpdate(forceUpdate: Boolean) {
        this.forceUpdate = forceUpdate
    }

    fun setIdle(idle: Boolean) {
        this.idle = idle
    }

}
