/*
 * Queries images with an empty argument list and appends every result to removeItems. It returns
 * false when the query yields nothing.
 */
package com.fenvaro.photos.gallery.data

import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * 图片存在的同步处理。
 *
 * 将本次查询到的所有图片项目加入待移除列表。
 *
 * @param removeItems 待移除的媒体项目列表
 * @return removeItems 是否发生变化
 */
fun DataSourceSync.processMediaExistImageSync(removeItems: MutableList<MediaItem>): Boolean {
    val items: List<ImageItem> = imageQuery().query(ArrayList())
    return removeItems.addAll(items)
}
