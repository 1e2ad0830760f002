/*
 * Groups all current image items by day in one processor batch.
 */
package com.fenvaro.photos.gallery.data

/**
 * 图片按天分组同步
 */
fun DataSourceSync.processDateImageDaySync() {
    dayImageProcessor().processBatch(imageItems())
}
