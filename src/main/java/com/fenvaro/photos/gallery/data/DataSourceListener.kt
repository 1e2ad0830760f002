package com.fenvaro.photos.gallery.data

/**
 * Told when the data source's memory cache changed and when a sync finished.
 */
interface MemoryCacheUpdateListener {
    fun onMemoryCacheUpdated()

    fun onSyncDone() {
        onMemoryCacheUpdated()
    }
}

interface DataSourceListener : MemoryCacheUpdateListener

/** Whoever can reload every list from MediaStore (the media observer calls it). */
interface DataSourceContract {
    fun onReloadAll()
}

/** Outcome of saving a cache file into the gallery. */
interface MediaSaveCallback {
    fun onDeleteSuccess()

    fun onDeleteFailure()
}
