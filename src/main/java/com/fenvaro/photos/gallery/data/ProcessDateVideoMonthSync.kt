/*
 * Groups all current video items by month in one processor batch.
 */
package com.fenvaro.photos.gallery.data

/**
 * 视频按月分组同步
 */
fun DataSourceSync.processDateVideoMonthSync() {
    monthVideoProcessor().processBatch(videoItems())
}
