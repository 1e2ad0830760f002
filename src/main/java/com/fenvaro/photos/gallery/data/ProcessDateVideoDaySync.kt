/*
 * Groups all current video items by day in one processor batch.
 */
package com.fenvaro.photos.gallery.data

/**
 * 视频按天分组同步
 */
fun DataSourceSync.processDateVideoDaySync() {
    dayVideoProcessor().processBatch(videoItems())
}
