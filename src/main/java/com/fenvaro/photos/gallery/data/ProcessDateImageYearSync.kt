/*
 * Groups all current image items by year in one processor batch.
 */
package com.fenvaro.photos.gallery.data

/**
 * 图片按年分组同步
 */
fun DataSourceSync.processDateImageYearSync() {
    yearImageProcessor().processBatch(imageItems())
}
