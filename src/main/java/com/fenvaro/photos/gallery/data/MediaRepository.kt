package com.fenvaro.photos.gallery.data

import android.net.Uri
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.SearchResult
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import sort.SortManager

/**
 * Most methods suspend and must be called from a coroutine. invalidateVideoItems and clearCache
 * have empty default bodies, so an implementation that does not override them turns those calls
 * into no-ops. Many operations report their outcome through a SyncCallback rather than a return
 * value.
 */
interface MediaRepository {
    // ----------------- Query -----------------
    /**
     * 根据指定 URI（URL）和查询值，分页查询并返回一页数据
     *
     * @param uri 查询目标的 URI，例如：content://media/external/images/media
     * @param value 查询过滤值
     * @return [Pair] 元素包含：
     * - 第一个元素为数据总量（Int）
     * - 第二个元素为当前页的数据集合 [List<MediaItem>]
     */
    suspend fun loadUriPage(uri: Uri, value: String): Pair<Int, List<MediaItem>>

    /**
     * 根据指定的 URI（URL）查询并返回一页数据，同时返回总数据量
     *
     * @param uri 要查询的目标 URI，例如：content://media/external/images/media
     * @param value 用于过滤查询结果的查询值
     * @return [Pair] 元素包含：
     * - 第一个元素为总数据量（Int）
     * - 第二个元素为当前页对应的数据集合 [List<MediaItem>]
     */
    suspend fun queryUriWithTotal(uri: Uri, value: String): Pair<Int, List<MediaItem>>

    /**
     * 重新载入媒体数据，刷新所有数据为最新状态
     */
    suspend fun refreshAll()

    /**
     * 向缓存中添加多个媒体项
     *
     * @param items 要添加到缓存中的媒体项集合
     * @param callback 回调
     */
    suspend fun cacheItems(items: List<MediaItem>, callback: SyncCallback)

    /**
     * 标记媒体数据已被修改
     */
    fun invalidateItems(items: List<MediaItem>)

    /**
     * 标记最新视频列表已更新
     */
    fun invalidateVideoItems(videoList: List<VideoItem>) {}

    /**
     * 清除媒体缓存数据
     */
    fun clearCache() {}

    /**
     * 从缓存中移除一组媒体项
     */
    fun removeItemsFromCache(items: List<MediaItem>)

    /**
     * 替换缓存中的媒体集合
     */
    fun replaceItems(oldItems: List<MediaItem>, newItems: List<MediaItem>)

    /**
     * 通知这些媒体项已发生变化
     */
    fun notifyItemsChanged(items: List<MediaItem>)

    /**
     * 根据某种规则过滤媒体项，只保留满足条件的项。
     *
     * @param items 待过滤的媒体项列表
     * @param callback 回调，用于获取过滤结果
     * @return 过滤结果
     */
    suspend fun filterItems(items: List<MediaItem>, callback: SyncCallback): MutableList<MediaItem>

    /**
     * 根据路径获取文件夹信息
     *
     * @param path 相册路径
     */
    suspend fun getFolderByPath(path: String): SearchResult?

    /**
     * 根据某种规则对媒体项进行排序。
     *
     * @param items 待排序的媒体项列表
     * @param callback 同步回调对象，用于获取排序结果
     * @return 排序后的媒体项列表
     */
    suspend fun sortItems(items: MutableList<MediaItem>, callback: SyncCallback): MutableList<MediaItem>

    // ----------------- Albums -----------------
    /**
     * 根据指定的排序类型获取相册列表。
     *
     * @param sortType 排序类型
     * @return [AlbumItem] 列表
     */
    suspend fun getAlbums(sortType: Int): List<AlbumItem>

    /**
     * 根据指定的排序类型、排序顺序以及排序管理器获取相册列表。
     *
     * @param sortType 排序类型
     * @param order 排序顺序
     * @param sortManager 排序管理器，用于获取相册顺序
     * @return 排序后的 [AlbumItem] 列表
     */
    suspend fun getAlbumsBySort(
        sortType: Int,
        order: Int,
        sortManager: SortManager
    ): List<AlbumItem>

    /**
     * 根据指定的类型获取媒体项。
     *
     * @param kind 项类型（例如：图片、视频等）
     * @return 对应类型的 [MediaItem] 列表
     */
    suspend fun getItemsByKind(kind: Int): List<MediaItem>

    /**
     * 获取 [TimeLocationItem] 列表。
     *
     * @return 对应的 [TimeLocationItem] 列表
     */
    suspend fun getTimeLocations(): List<TimeLocationItem>
    /**
     * The result is nullable, so callers must handle a TimeLocationItem that cannot be resolved.
     */
    suspend fun getTimeLocation(item: TimeLocationItem): TimeLocationItem?
    suspend fun loadTimeLocations(): List<TimeLocationItem>

    /**
     * 根据指定类型获取媒体项列表。
     *
     * @param type 项类型
     * @return 对应的 [MediaItem] 列表
     */
    suspend fun getItemsByCount(type: Int): List<MediaItem>

    /**
     * 根据指定类型获取对应的项目列表。
     *
     * @param type 项类型
     * @return 对应类型的 [MediaItem] 列表
     */
    suspend fun getItemsByType(type: Int): List<MediaItem>

    /**
     * 获取某个相册的所有项目。
     *
     * @param albumItem 相册项，表示目标相册
     * @return 该相册的所有 [MediaItem] 列表
     */
    suspend fun getAlbumItems(albumItem: AlbumItem): List<MediaItem>

    /**
     * 根据指定的排序选项，获取某个相册的项目列表。
     *
     * @param albumItem 相册项，表示目标相册
     * @param sort 排序选项
     * @return 按指定排序方式排序后的相册项目列表
     */
    suspend fun getAlbumItemsByType(albumItem: AlbumItem, sort: Int): List<MediaItem>

    /**
     * 重命名相册的名称
     *
     * @param album 待修改的专辑
     * @param name 新的名称
     * @param callback 重命名结果回调
     */
    suspend fun renameAlbum(album: AlbumItem, name: String, callback: SyncCallback)

    /**
     * 删除一个相册。
     *
     * @param album 需要删除的相册项
     */
    suspend fun deleteAlbum(album: AlbumItem)

    /**
     * 将一组媒体项移动到指定路径的相册
     *
     * @param path 目标相册路径
     * @param mediaItems 要移动的媒体项列表
     * @param callback 移动完成后的回调
     */
    suspend fun moveItemsToAlbum(
        path: String,
        mediaItems: MutableList<MediaItem>,
        callback: SyncCallback
    )

    /**
     * 将一组媒体项添加到目标专辑中。
     *
     * @param item 目标专辑
     * @param mediaItems 要添加到专辑中的媒体项列表
     * @param callback 添加完成后调用的回调
     */
    suspend fun addItemsToAlbum(item: AlbumItem, mediaItems: MutableList<MediaItem>, callback: SyncCallback)

    /**
     * 插入指定的媒体项列表
     *
     * @param mediaItems 要添加的媒体项列表
     */
    suspend fun insertItems(mediaItems: List<MediaItem>)

    /**
     * 根据 URI 获取媒体项
     *
     * @param uri 媒体项的 URI
     * @return 对应的 MediaItem，如果未找到返回 null
     */
    suspend fun getItemByUri(uri: Uri): MediaItem?

    /**
     * 分页获取可展示的 [GalleryItem] 列表。
     *
     * @param limit 每页数量。
     * @param offset 偏移量（用于分页）。
     * @return GalleryItem 列表。
     */
    suspend fun getCategoryPage(limit: Int, offset: Int): List<GalleryItem>

    /**
     * 根据指定的 type，返回该类型对应的 MediaItem 列表。
     *
     * @param type 分类 ID
     */
    suspend fun getMediaByType(type: Int): List<MediaItem>

    /**
     * 分页获取搜索结果
     *
     * @param keyword 搜索关键字
     * @param offset 偏移量
     * @param limit 每页的数量
     * @return  分页后的搜索结果列表
     */
    suspend fun searchItems(keyword: String, offset: Int, limit: Int): List<MediaItem>

    /**
     * 隐藏指定的媒体项
     *
     * @param items 要隐藏的媒体项列表
     */
    suspend fun hideItems(items: List<MediaItem>)

    // ----------------- Group -----------------

    /**
     * 对可展示对象进行分组处理
     *
     * @param sortType 排序类型，如"日期排序"
     * @param items 待处理的媒体项目列表
     * @param callback 同步回调对象，用于获取分组结果
     * @return 分组后的媒体项目列表
     */
    suspend fun groupItemsByDate(
        sortType: String,
        items: MutableList<MediaItem>,
        callback: SyncCallback
    ): MutableList<MutableList<MediaItem>>


    /**
     * 将某个相册项的媒体项按照某种规则进行分组
     *
     * @param album 需要分组的相册项
     * @param items 相册中的媒体项列表
     * @param callback 同步回调对象，用于获取分组结果
     * @return 分组后的媒体项目列表
     */
    suspend fun groupAlbumItems(
        album: AlbumItem,
        items: MutableList<MediaItem>,
        callback: SyncCallback
    ): MutableList<MutableList<MediaItem>>

    // ----------------- Folder / Search -----------------

    /** 根据路径获取文件夹信息 */
    suspend fun getFolderInfos(path: String): List<SearchResult>

    /** 刷新文件夹信息 */
    suspend fun refreshFolder(folderItem: SearchResult): SearchResult

    // ----------------- State -----------------
    val isLoaded: Boolean

    // ----------------- Operations -----------------
    suspend fun flushItems(items: List<MediaItem>)


    /**
     * One favorite flag is applied to the whole list. The outcome arrives through the callback,
     * not a return value.
     */
    suspend fun setItemsFavorite(
        list: List<MediaItem>,
        favorite: Boolean,
        callback: SyncCallback
    )

    /**
     * Takes a list, so a batch is restored in one call, and completion is reported through the
     * callback.
     */
    suspend fun restoreItems(list: List<MediaItem>, callback: SyncCallback)

    /**
     * Batch deletion reports through the callback, whereas deleteItem below handles a single item
     * with no callback.
     */
    suspend fun deleteMediaItems(
        list: List<MediaItem>,
        callback: SyncCallback
    )

    suspend fun deleteItem(item: MediaItem)

    /**
     * Unlike the other write operations, this one reports through a MediaSaveCallback instead of a
     * SyncCallback.
     */
    suspend fun updateItemInfo(item: MediaItem, key: String, callback: MediaSaveCallback)

    /**
     * Nothing is returned, so callers cannot tell from this call alone whether the path changed.
     */
    suspend fun updateItemPath(item: MediaItem, path: String)

    /**
     * Takes both the old and the new file name. It returns null when no copy is produced, so
     * callers must handle null.
     */
    suspend fun duplicateItem(oldItem: MediaItem, oldFileName: String, fileName: String): MediaItem?
}
