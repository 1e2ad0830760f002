/*
 * Reads images and videos from the media store, merges them into memory caches, and updates the
 * image and video databases. When the cache is valid, it only writes what changed; otherwise it
 * does a full image sync and a video refresh. syncAll sets the syncing flag, reads images and then
 * videos, and then runs syncDataBlock. syncDataBlock seeds the data source with the last 15 days,
 * merges both caches, sets albums, prepares date groups, updates the databases, notifies listeners
 * and clears the flag. Each step is a replaceable internal lambda that runs in the caller's
 * coroutine scope.
 */
package com.fenvaro.photos.gallery.data

import android.content.ContentResolver
import android.content.Context
import app.database.MediaDataSource
import app.gallery.util.LogUtils
import app.gallery.util.TimeFormatter
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class DataSourceSync(
    context: Context,
    contentResolver: ContentResolver,
    mediaDataSource: MediaDataSource,
    syncListener: MemoryCacheUpdateListener?
) : AbstractDataSource(context, contentResolver, mediaDataSource, syncListener) {

    override suspend fun preload() {
        preloadData(System.currentTimeMillis())
    }

    /**
     * Each coroutineScope waits for its block, so the image read, the video read and syncDataBlock
     * run one after another.
     */
    override suspend fun syncAll() = coroutineScope {
        setSyncing(true)
        preloadImageAsync()
        preloadVideoAsync()
        syncDataBlock()
    }

    /**
     * Runs the day, month and year date steps for images and then videos, before the base class
     * step.
     */
    override fun prepareSync() {
        processDateImageDaySync()
        processDateImageMonthSync()
        processDateImageYearSync()
        processDateVideoDaySync()
        processDateVideoMonthSync()
        processDateVideoYearSync()
        super.prepareSync()
    }

    suspend fun preloadImageAsync() = coroutineScope { imageAsyncLoad() }

    suspend fun preloadVideoAsync() = coroutineScope { videoAsyncLoad() }

    suspend fun preloadImageDatabase() = coroutineScope { imageDatabaseLoad() }

    suspend fun preloadVideoDatabase() = coroutineScope { videoDatabaseLoad() }

    /**
     * Both cache merges must finish before setAlbums and prepareSync, so those steps see the image
     * and video results together.
     */
    internal var syncDataBlock: suspend CoroutineScope.() -> Unit = {
        // 先由 MediaStore 一次性加载15天内的图片和视频作为展示
        val mediaStoreImages = mediaDataSource.getImagesByDate(TimeFormatter.daysAgoMillis(15))
        mediaDataSource.setImages(mediaStoreImages)
        val mediaStoreVideos = mediaDataSource.getVideosByDate(TimeFormatter.daysAgoMillis(15))
        mediaDataSource.addVideos(mediaStoreVideos)

        // 以下代码用作计算缓存和数据库中增量个数
        var imageCacheIncrement: List<ImageItem> = ArrayList()
        var videoCacheIncrement: List<VideoItem> = ArrayList()
        val imageTaskAwait = async {
            // 相册图片MediaStore加载到合入缓存
            imageCacheIncrement = imageCacheSync.sync(imageItems)
        }
        val videoTaskAwait = async {
            // 相册视频MediaStore加载到合入缓存
            videoCacheIncrement = videoCacheSync.sync(videoItems)
        }
        imageTaskAwait.await()
        videoTaskAwait.await()

        // 缓存首次数据到DataSource
        setAlbums(pendingAlbums)

        // 缓存和数据库增量同步准备
        prepareSync()

        var updated = true
        if (!isCacheValid()) {
            // 缓存无效，刷新视频数据库
            scope.launch {
                // This is launched without being awaited, so sync end and onSyncDone can happen
                // before the video refresh finishes. The full image sync just below is awaited
                // inline.
                videoDatabase.refresh()
            }

            // 全量同步图片数据库
            imageDatabase.sync(imageItems)
            // 标记已全量同步
            setFullSyncDone(true)
        } else {
            var imageDatabaseTaskAwait: Deferred<List<ImageItem>>? = null
            // updated stays true when videos changed, and otherwise takes imageUpdated. For
            // example, if both increments are empty, onSyncDone is skipped.
            var imageUpdated = true
            // 图片有增量时更新数据库
            if (imageCacheIncrement.isNotEmpty()) {
                imageDatabaseTaskAwait = async {
                    imageDatabase.sync(imageCacheIncrement)
                }
            } else {
                imageUpdated = false
            }

            // 视频有增量时更新数据库
            var videoDatabaseTaskAwait: Deferred<List<VideoItem>>? = null
            if (videoCacheIncrement.isNotEmpty()) {
                videoDatabaseTaskAwait = async {
                    videoDatabase.sync(videoCacheIncrement)
                }
            } else {
                updated = imageUpdated
            }

            // Null tasks are skipped, and the returned lists are not used.
            imageDatabaseTaskAwait?.await()
            videoDatabaseTaskAwait?.await()
        }

        LogUtils.logDebug("ProcessTimer", "syncData ---> database sync await success")
        if (updated) {
            // In the full-sync branch updated is never set to false, so this always fires there.
            syncListener?.onSyncDone()
        }
        // 释放全局相册同步锁
        setSyncing(false)

        syncCallback.onSynced(imageCacheIncrement, videoCacheIncrement)
        LogUtils.logDebug("ProcessTimer", "syncData ---> database sync end")
    }

    internal var imageAsyncLoad: suspend CoroutineScope.() -> Unit = {
        val cursor = MediaStoreQuery.queryImageCursor(contentResolver)
        var imageItems: List<ImageItem>
        cursor?.let {
            // If the cursor is null, nothing is set and the preloaded images stay as they were.
            // The finally block closes the cursor even when reading throws.
            try {
                imageItems = MediaStoreQuery.readImageItems(cursor)
                setPreloadedImages(imageItems)
            } finally {
                cursor.close()
            }
        }
    }

    /**
     * Returns whatever imagePreloadSync.sync returns for the current imageItems.
     */
    internal var imageDatabaseLoad: suspend CoroutineScope.() -> List<ImageItem> = {
        imagePreloadSync.sync(imageItems)
    }

    internal var videoAsyncLoad: suspend CoroutineScope.() -> Unit = {
        val cursor = MediaStoreQuery.queryVideoCursor(contentResolver)
        var videoItems: List<VideoItem>
        cursor?.let {
            // If the cursor is null, the preloaded videos are left untouched. The cursor is closed
            // even if reading fails.
            try {
                videoItems = MediaStoreQuery.readVideoItems(cursor)
                setPreloadedVideos(videoItems)
            } finally {
                cursor.close()
            }
        }
    }

    internal var videoDatabaseLoad: suspend CoroutineScope.() -> List<VideoItem> = {
        videoPreloadSync.sync(videoItems)
    }
}
