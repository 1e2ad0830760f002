/*
 * Groups all current image items by month in one processor batch.
 */
package com.fenvaro.photos.gallery.data

/**
 * 图片按月分组同步
 */
fun DataSourceSync.processDateImageMonthSync() {
    monthImageProcessor().processBatch(imageItems())
}
