/*
 * Turns an album folder path into an album id and queries the cached image rows, the video rows or
 * both, as the filter asks. Rows whose file still exists are kept, and the rest are handed back to
 * the DAO. The survivors are then sorted. Images are appended before videos, so before sorting all
 * images precede all videos.
 */
package com.fenvaro.photos.gallery.data.processor.album

import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import com.fenvaro.photos.gallery.data.bean.CacheVideoItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.database.MediaDataSource
import java.io.File
import java.util.Collections
import java.util.Locale

/**
 * Loads media items for a given album from the local cache database, and filters out
 * any cache items whose underlying file no longer exists on disk.
 */
class AlbumMediaLoader(private val mDao: MediaDataSource) {

    fun loadMedia(albumPath: String, filter: Int): List<MediaItem> {
        val resultList = mutableListOf<MediaItem>()

        var imageCacheList: List<CacheImageItem> = emptyList()
        var videoCacheList: List<CacheVideoItem> = emptyList()

        val properties: File = File(albumPath)

        // A missing path, or one that is not a directory, skips every query, so the result is
        // empty and the DAO receives no write.
        if (properties.exists() && properties.isDirectory) {
            // Lowercasing with the root locale makes paths that differ only in case, such as
            // /DCIM/Camera and /dcim/camera, map to the same id.
            val albumId = albumPath.lowercase(Locale.ROOT).hashCode()
            // 1: images and videos, 2: images only, 4: videos only
            when (filter) {
                // A filter other than 1, 2 or 4 matches no branch and leaves both lists empty.
                2 -> {
                    imageCacheList = mDao.getCachedImages(albumId)
                }

                4 -> {
                    videoCacheList = mDao.getCachedVideos(albumId)
                }

                1 -> {
                    imageCacheList = mDao.getCachedImages(albumId)
                    videoCacheList = mDao.getCachedVideos(albumId)
                }
            }
        }

        val imageCacheExpired = mutableListOf<CacheImageItem>()
        imageCacheList.forEach { item ->
            val path = item.filePath
            // Rows with a null path are dropped: they are neither returned nor sent back as
            // expired.
            if (path != null) {
                if (File(path).exists()) {
                    resultList.add(item)
                } else {
                    imageCacheExpired.add(item)
                }
            }
        }

        val videoCacheExpired = mutableListOf<CacheVideoItem>()
        videoCacheList.forEach { item ->
            val path = item.filePath
            if (path != null) {
                if (File(path).exists()) {
                    resultList.add(item)
                } else {
                    videoCacheExpired.add(item)
                }
            }
        }

        // For example, three cached images with one deleted file yield two results and a one-item
        // list passed to setCachedImages. With none missing, the call is skipped.
        if (imageCacheExpired.isNotEmpty()) {
            mDao.setCachedImages(imageCacheExpired)
        }

        if (videoCacheExpired.isNotEmpty()) {
            mDao.setCachedVideos(videoCacheExpired)
        }

        // Sort media list by comparator
        Collections.sort(resultList, MediaItem.comparator())

        return resultList
    }
}
