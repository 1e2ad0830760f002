/*
 * Groups all current video items by year in one processor batch.
 */
package com.fenvaro.photos.gallery.data

/**
 * 视频按年分组同步
 */
fun DataSourceSync.processDateVideoYearSync() {
    yearVideoProcessor().processBatch(videoItems())
}
