/*
 * Preloads in two phases: the image and video preloads run concurrently and both must finish
 * before loadMediaStore runs. The database preloads then run alongside awaitMemoryCache, and both
 * ready flags are set only after all three finish.
 */
package com.fenvaro.photos.gallery.data

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import app.gallery.util.LogUtils

/**
 * 预加载数据的协程扩展函数
 * @param startTime 开始时间
 */
suspend fun DataSourceSync.preloadData(startTime: Long) {
    coroutineScope {
        val job1 = async {
            preloadImageAsync()
        }
        val job2 = async {
            preloadVideoAsync()
        }
        job1.await()
        job2.await()

        loadMediaStore()
        // The logged value is the milliseconds elapsed since startTime.
        LogUtils.logDebug("ProcessTimer", "preloadData ---> Load media store success  " + (System.currentTimeMillis() - startTime))

        val job3 = async {
            preloadImageDatabase()
        }
        val job4 = async {
            preloadVideoDatabase()
        }
        awaitMemoryCache()
        job3.await()
        job4.await()
        setImageCacheReady(true)
        setVideoCacheReady(true)

        LogUtils.logDebug("ProcessTimer", "preloadData ---> memory cache await success")
    }

}
