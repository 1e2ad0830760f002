/*
 * Queries videos with an empty argument list and appends every result to removeItems. It returns
 * false when the query yields nothing.
 */
package com.fenvaro.photos.gallery.data

import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

/**
 * 视频存在的同步处理。
 *
 * 与图片逻辑保持一致：仅添加本次查询到的所有视频项目。
 *
 * @param removeItems 待移除的媒体项目列表
 * @return removeItems 是否发生变化
 */
fun DataSourceSync.processMediaExistVideoSync(removeItems: MutableList<MediaItem>): Boolean {
    val items: List<VideoItem> = videoQuery().query(ArrayList())
    return removeItems.addAll(items)
}
