/*
 * Connects gallery screens to GalleryRepository. Every public method launches a coroutine on
 * viewModelScope, and all but processMediaItems get a repository from GalleryRepository.create
 * with the application. Each then either posts a result to one of the LiveData fields or hands
 * items and a progress listener to a repository operation. Most launched bodies return without
 * doing anything while repository.isLoaded is true; the rest skip that check. Grid loaders wrap
 * their items in a MediaPage, count images and videos with fillMediaData and post the page, then
 * post a second page with spacers from SpacerInserter when ads are wanted. Some operations report
 * back through callback interfaces, and viewTimeLineDetailList reports through the shared
 * GalleryLiveData holders.
 */
package com.fenvaro.photos.gallery.common.lib.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import album.AlbumData
import app.util.SpacerInserter
import model.HeaderItem
import com.fenvaro.photos.gallery.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.SearchResult
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import com.fenvaro.photos.gallery.simple.viewmodel.BaseViewModel
import kotlinx.coroutines.launch
import callback.AlbumDetailCallback
import callback.ItemChangeCallback
import sort.SortManager
import page.MediaPage
import java.util.Collections

/**
 * Declared open, so subclasses can reach the two protected helpers fillMediaData and fillAlbumData
 * to compute page counts and album statistics.
 */
open class GalleryViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Written only by refreshTimeLine and refreshTimeLineWithNativeAd. In both, the posted counts
     * are taken before any header or spacers are added.
     */
    val timeLineData = MutableLiveData<MediaPage<GalleryItem>>()
    private val privateData = MutableLiveData<MediaPage<GalleryItem>>()
    private val recyclerBinData = MutableLiveData<MediaPage<GalleryItem>>()
    /**
     * Shared by getFavoriteData, getPrivateData, getRecyclerBinList and getAlbumChildrenList, so
     * whichever of these posts last decides what observers see. Each of them may post twice: first
     * the plain page, then the spaced one.
     */
    val mediaData = MutableLiveData<MediaPage<GalleryItem>>()
    /**
     * Posted by refreshOtherAlbum after fillAlbumData has set canSelectSize and moreAlbumIndex.
     */
    val albumData = MutableLiveData<AlbumData>()
    val clickSearchItem = MutableLiveData<SearchResult>()
    val searchResults = MutableLiveData<List<SearchResult>>()
    val searchResultItem = MutableLiveData<SearchResult>()
    val clickTimeLocationItem = MutableLiveData<TimeLocationItem>()
    /**
     * timeYearData is filled from loadTimeLocations and localityData from getTimeLocations.
     * timeLocationMoreData gets either one, depending on the type passed to
     * getTimeLocationMoreData.
     */
    val timeYearData = MutableLiveData<List<TimeLocationItem>>()
    val localityData = MutableLiveData<List<TimeLocationItem>>()
    val timeLocationMoreData = MutableLiveData<List<TimeLocationItem>>()

    /**
     * 获取搜索结果item
     */
    fun getClickSearchResultItem(item: SearchResult) {
        // viewModelScope dispatches on the main thread, so LiveData.value can be assigned
        // directly. The job is cancelled when the view model is cleared.
        viewModelScope.launch {
            GalleryRepository.create(getApplication()).apply {
                // This method has no isLoaded check, so the folder is refreshed and posted
                // whatever the repository's load state is.
                clickSearchItem.value = refreshFolder(item)
            }
        }
    }

    /**
     * 获取时空相册详情列表
     */
    fun getClickTimeLocationItem(timeLocationItem: TimeLocationItem) {
        viewModelScope.launch {
            GalleryRepository.create(getApplication()).apply {
                clickTimeLocationItem.value = getTimeLocation(timeLocationItem)
            }
        }
    }

    fun getFavoriteData(
        mediaType: Int = 1,
        stepLength: Int = 0,
        spanCount: Int,
        containAd: Boolean = true
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            // Guard shared by most loaders: while isLoaded is true the call returns without
            // posting, and mediaData keeps its previous value.
            if (repository.isLoaded) return@launch
            val items = repository.getItemsByKind(mediaType)
            // Copies the items into a new ArrayList of GalleryItem, so the list counted and given
            // to SpacerInserter is a separate object from items, which goes into sortedMediaItems.
            val list = arrayListOf<GalleryItem>().apply { this.addAll(items) }
            val result = MediaPage(items = list, sortedMediaItems = items)
            fillMediaData(list, result)
            // Observers receive this plain page even when a spaced page follows. With ads on and
            // items present, they get two emissions in a row.
            mediaData.value = result
            // Spacers are added only when ads are wanted and the list has items. An empty result
            // is posted once, as it is.
            if (containAd && list.size > 0) {
                val listWithSpacers = SpacerInserter.insertSpacers(
                    list,
                    stepLength = stepLength,
                    spanCount = spanCount
                )
                val resultWithSpacers =
                    MediaPage(items = listWithSpacers, sortedMediaItems = items)
                // Counts are recomputed on the spaced list. Only ImageItem and VideoItem entries
                // are counted, so entries of any other type leave the counts unchanged.
                fillMediaData(listWithSpacers, resultWithSpacers)
                mediaData.value = resultWithSpacers
            }
        }
    }

    fun getLocalityData() {
        viewModelScope.launch {
            GalleryRepository.create(getApplication()).apply {
                localityData.value = getTimeLocations()
            }
        }
    }

    fun getPrivateData(
        mediaType: Int,
        stepLength: Int,
        spanCount: Int,
        containAd: Boolean
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            // Same flow as getFavoriteData, except the items come from getItemsByType, and
            // stepLength and spanCount are passed to insertSpacers by position.
            val items = repository.getItemsByType(mediaType)
            val list = arrayListOf<GalleryItem>().apply { this.addAll(items) }
            val result = MediaPage(items = list, sortedMediaItems = items)
            fillMediaData(list, result)
            mediaData.value = result
            if (containAd && list.size > 0) {
                val listWithSpacers = SpacerInserter.insertSpacers(list, stepLength, spanCount)
                val resultWithSpacers =
                    MediaPage(items = listWithSpacers, sortedMediaItems = items)
                fillMediaData(listWithSpacers, resultWithSpacers)
                mediaData.value = resultWithSpacers
            }
        }
    }

    fun getRecyclerBinList(
        mediaType: Int = 1,
        stepLength: Int = 0,
        spanCount: Int,
        containAd: Boolean = true
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            // Same flow as getFavoriteData, with the items taken from getItemsByCount.
            val items = repository.getItemsByCount(mediaType)
            val list = arrayListOf<GalleryItem>().apply { this.addAll(items) }
            val result = MediaPage(items = list, sortedMediaItems = items)
            fillMediaData(list, result)
            mediaData.value = result
            if (containAd && list.size > 0) {
                val listWithSpacers = SpacerInserter.insertSpacers(
                    list,
                    stepLength = stepLength,
                    spanCount = spanCount
                )
                val resultWithSpacers =
                    MediaPage(items = listWithSpacers, sortedMediaItems = items)
                fillMediaData(listWithSpacers, resultWithSpacers)
                mediaData.value = resultWithSpacers
            }
        }
    }

    fun getSearchResultAllItem(searchText: String) {
        viewModelScope.launch {
            GalleryRepository.create(getApplication()).apply {
                searchResultItem.value = getFolderByPath(searchText)
            }
        }
    }

    fun getTimeLocationMoreData(type: Int) {
        viewModelScope.launch {
            GalleryRepository.create(getApplication()).apply {
                // A type of 0 goes through loadTimeLocations; any other value goes through
                // getTimeLocations.
                timeLocationMoreData.value = if (type == 0) {
                    loadTimeLocations()
                } else {
                    getTimeLocations()
                }
            }
        }
    }

    fun getTimeYearData() {
        viewModelScope.launch {
            GalleryRepository.create(getApplication()).apply {
                // Uses the same source as getTimeLocationMoreData with type 0, but posts to
                // timeYearData.
                timeYearData.value = loadTimeLocations()
            }
        }
    }

    fun markAlbumTop(
        albumItem: AlbumItem
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            // The only repository call is deleteAlbum on the given album. Nothing is posted and no
            // callback runs, so the caller has to refresh its own views.
            repository.deleteAlbum(albumItem)
        }
    }

    fun markMediaTrashed(mediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            GalleryRepository.create(getApplication()).apply {
                // The caller's list goes straight to flushItems, with no isLoaded guard and no
                // progress listener.
                flushItems(mediaItems)
            }
        }
    }

    fun move2Album(
        target: AlbumItem,
        mediaItems: MutableList<MediaItem>,
        itemChangeListener: ItemChangeCallback
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            // The result is read at positions 0 and 1, so groupAlbumItems must return at least two
            // entries. These go to onItemsUpdated in that order.
            val result =
                repository.groupAlbumItems(
                    target,
                    mediaItems,
                    getProgressListener()
                )
            itemChangeListener.onItemsUpdated(result[0], result[1])
        }
    }

    fun move2Private(
        mediaItems: List<MediaItem>,
        itemChangeCallback: ItemChangeCallback,
        listener: SyncCallback? = getProgressListener()
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            // toMutableList creates a new list, so sortItems receives a copy and not the caller's
            // list object.
            val result =
                repository.sortItems(
                    mediaItems.toMutableList(),
                    listener ?: getProgressListener()
                )
            // The callback runs only after the guard has passed. While isLoaded is true the caller
            // is never called back, here or in the other callback-based methods.
            itemChangeCallback.onItemsChanged(result)
        }
    }

    fun moveMediaToTrash(
        mUpdatedMediaItems: MutableList<MediaItem>,
        listener: SyncCallback? = getProgressListener()
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            // Hands the caller's list to restoreItems. Nothing is posted afterwards.
            repository.restoreItems(
                mUpdatedMediaItems,
                listener ?: getProgressListener()
            )
        }
    }

    fun refreshOtherAlbum(mode: Int, sortManager: SortManager?) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            // Always loads page 1. A null sortManager is replaced with a new SortManager() built
            // with its no-argument constructor.
            val items = repository.getAlbumsBySort(mode, 1, sortManager ?: SortManager())
            val result = AlbumData(albumList = items)
            fillAlbumData(items, result)
            albumData.value = result
        }
    }

    fun refreshTimeLine(
        timeLineType: Int = 2,
        containHeader: Boolean = false,
        showHeaderSearch: Boolean = true
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            val list = arrayListOf<GalleryItem>().apply {
                // Only page 1 of the category is loaded, so later pages never reach timeLineData
                // through this method.
                this.addAll(repository.getCategoryPage(timeLineType, 1))
            }
            val result = MediaPage(items = list)
            // Counts are taken before the header is inserted, so they cover only the loaded items.
            fillMediaData(list, result)
            if (containHeader && list.isNotEmpty()) {
                val firstHeader = HeaderItem(
                    result.imageCount,
                    result.videoCount,
                    showHeaderSearch
                )
                // list[0] is read before the insertion, so the header takes the title of the first
                // loaded group.
                firstHeader.groupTitle = list[0].groupTitle
                // The header goes ahead of every media item. Example: with 3 images and 1 video
                // loaded, a header built with counts 3 and 1 is placed before those four items.
                list.add(0, firstHeader)
            }
            timeLineData.value = result
        }
    }

    fun refreshTimeLineWithNativeAd(
        timeLineType: Int = 2,
        containHeader: Boolean = false,
        showHeaderSearch: Boolean = true,
        stepLength: Int = 0,
        spanCount: Int,
        containAd: Boolean = true
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            val list = arrayListOf<GalleryItem>().apply {
                this.addAll(repository.getCategoryPage(timeLineType, 1))
            }
            val result = MediaPage(items = list)
            fillMediaData(list, result)
            if (containHeader && list.isNotEmpty()) {
                val firstHeader = HeaderItem(
                    result.imageCount,
                    result.videoCount,
                    showHeaderSearch
                )
                firstHeader.groupTitle = list[0].groupTitle
                list.add(0, firstHeader)
            }
            // The size check here includes a header, but a header is only added when the list
            // already had items, so the condition matches the loaded data.
            if (containAd && list.size > 0) {
                val listWithSpacers = SpacerInserter.insertSpacers(list, stepLength, spanCount)
                // Only items is replaced. imageCount and videoCount keep the values computed
                // before the header and spacers were added.
                result.items = listWithSpacers
            }
            timeLineData.value = result
        }
    }

    fun removeAndAddItems(
        removeItems: List<MediaItem>,
        addItems: List<MediaItem>
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            // Runs without the isLoaded guard. The removals and the additions go to the repository
            // in a single replaceItems call.
            repository.replaceItems(
                removeItems,
                addItems
            )
        }
    }

    fun removeFromMemoryCache(mediaList: MutableList<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            // Also called from confirmMoveMediaToPrivate. It launches its own coroutine and skips
            // the isLoaded guard.
            repository.invalidateItems(mediaList)
        }
    }

    fun renameAlbum(
        albumItem: AlbumItem,
        newAlbumName: String,
        listener: SyncCallback? = getProgressListener()
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            // Passes the album, the new name and a non-null listener. Nothing is posted when the
            // call returns.
            repository.renameAlbum(
                albumItem,
                newAlbumName,
                listener ?: getProgressListener()
            )
        }
    }

    fun renameAlbumAfterAndroidR(
        newAlbumName: String,
        mediaItems: MutableList<MediaItem>,
        listener: SyncCallback? = getProgressListener()
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            // Passes the new name and the items to groupItemsByDate. There is no result and no
            // callback.
            repository.groupItemsByDate(
                newAlbumName,
                mediaItems,
                listener ?: getProgressListener()
            )
        }
    }

    fun add2Favorite(
        mUpdatedMediaItems: List<MediaItem>,
        isAddFavorite: Boolean,
        listener: SyncCallback? = getProgressListener()
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            // isAddFavorite is forwarded unchanged to setItemsFavorite, so one method serves both
            // adding and removing.
            repository.setItemsFavorite(
                mUpdatedMediaItems,
                isAddFavorite,
                listener ?: getProgressListener()
            )
        }
    }

    fun restoreFromPrivateAlbum(
        mediaItems: MutableList<MediaItem>,
        callback: ItemChangeCallback,
        progressListener: SyncCallback? = getProgressListener()
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            // The filterItems result goes to onItemsRestored unchanged.
            val result = repository.filterItems(mediaItems, progressListener ?: getProgressListener())
            callback.onItemsRestored(result)
        }
    }

    fun addLabel(item: MediaItem, label: String) {
        viewModelScope.launch {
            GalleryRepository.create(getApplication()).apply {
                // The label is passed as the second argument of updateItemPath. There is no
                // isLoaded guard.
                updateItemPath(item, label)
            }
        }
    }

    fun restoreFromRecyclerBin(
        mUpdatedMediaItems: MutableList<MediaItem>,
        listener: SyncCallback? = getProgressListener()
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            repository.cacheItems(
                mUpdatedMediaItems,
                listener ?: getProgressListener()
            )
        }
    }

    /** Clears the recycle-bin marks of items the system took back out of its trash. */
    fun removeRecycleRecords(mediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            // Skipped while isLoaded is true, like the other write operations that have the guard.
            repository.hideItems(mediaItems)
        }
    }

    fun addMediaClickTimes(mediaItem: MediaItem) {
        viewModelScope.launch {
            GalleryRepository.create(getApplication()).apply {
                // The only repository call is deleteItem on this item. There is no guard and
                // nothing is posted.
                deleteItem(mediaItem)
            }
        }
    }

    fun addToMemory(mediaList: MutableList<MediaItem>) {
        viewModelScope.launch {
            GalleryRepository.create(getApplication()).apply {
                // The only repository call is removeItemsFromCache on the list. There is no guard
                // and nothing is posted.
                removeItemsFromCache(mediaList)
            }
        }
    }

    fun processMediaItems(mediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            // No repository is created here. The items and this view model go to
            // restoreTrashedItems inside the scope.
            restoreTrashedItems(
                mediaItems,
                this@GalleryViewModel
            )
        }
    }

    fun search(searchText: String) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            // The whole result list replaces searchResults. The search text is passed to
            // getFolderInfos unchanged.
            searchResults.value = repository.getFolderInfos(searchText)
        }
    }

    fun viewTimeLineDetailList(
        clickItem: MediaItem?,
        mediaType: Int = 1,
        inSelect: Boolean
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            val resultList = repository.getMediaByType(mediaType)
            clickItem?.let { bean: MediaItem ->
                val index: Int = Collections.binarySearch(
                    resultList, bean, MediaItem.comparator
                )
                // A found item at position 5 returns 5, and that index is posted. A missing item
                // returns a negative insertion point, so no index is posted.
                if (index >= 0) {
                    if (inSelect) {
                        // In select mode the index goes to progressLiveData, otherwise to
                        // countLiveData. In both cases it is set before the matching list is
                        // posted below.
                        GalleryLiveData.progressLiveData.value = index
                    } else {
                        GalleryLiveData.countLiveData.value = index
                    }
                }
            }
            // The list is posted even when clickItem is null or was not found.
            if (inSelect) {
                GalleryLiveData.resultListLiveData.value = resultList
            } else {
                GalleryLiveData.mediaListLiveData.value = resultList
            }
        }
    }

    fun confirmMoveMediaToPrivate(mediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            repository.insertItems(mediaItems)
            // removeFromMemoryCache starts only after insertItems returns. It then runs in its own
            // coroutine, without the guard.
            removeFromMemoryCache(mediaItems)
        }
    }

    fun copy2Album(target: AlbumItem, mediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            // Uses the progress listener directly; there is no listener parameter to override it.
            repository.addItemsToAlbum(
                target,
                mediaItems,
                getProgressListener()
            )
        }
    }

    fun dropMedia(
        mUpdatedMediaItems: MutableList<MediaItem>,
        listener: SyncCallback? = getProgressListener()
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            // Same null-listener fallback as the other write operations. Nothing is posted when it
            // returns.
            repository.deleteMediaItems(mUpdatedMediaItems, listener ?: getProgressListener())
        }
    }

    protected fun fillAlbumData(list: List<AlbumItem>, albumData: AlbumData) {
        // canSelectSize is increased, not reset. Calling this twice on the same AlbumData counts
        // favorites twice; three favorites on a fresh object add 3.
        val size = list.size
        for (i in 0 until size) {
            val item = list[i]
            if (item.isFavorite) {
                albumData.canSelectSize = albumData.canSelectSize + 1
            }
            // Remember the index of the last album whose type is 16 or 7
            if (item.type == 16 || item.type == 7) {
                // Example: album types [1, 7, 3, 16, 2] leave moreAlbumIndex at 3. With no such
                // type in the list, the field keeps its previous value.
                albumData.moreAlbumIndex = i
            }
        }
    }

    protected fun fillMediaData(list: List<GalleryItem>, mediaData: MediaPage<*>) {
        var imageCount = 0
        var videoCount = 0
        // Example: [image, another item type, video, image] gives imageCount 2 and videoCount 1.
        list.forEach {
            when (it) {
                is ImageItem -> {
                    imageCount++
                }
                is VideoItem -> {
                    videoCount++
                }
            }
        }
        // Overwrites both counts on the page, unlike fillAlbumData, which adds to its counter.
        mediaData.apply {
            this.imageCount = imageCount
            this.videoCount = videoCount
        }
    }

    fun getAlbumDetail(
        albums: List<AlbumItem>,
        albumDetailCallback: AlbumDetailCallback,
        mode: Int
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            val detailList = arrayListOf<GalleryItem>()
            // The try wraps the whole loop, so an exception stops at the failing album. Items
            // already gathered from earlier albums are kept and still delivered.
            try {
                for (item in albums) {
                    detailList.addAll(repository.getAlbumItems(item))
                }
            } catch (e: Exception) {
                Log.e("GalleryViewModel", "getAlbumDetail: $e")
            }
            // Whenever the guard passed, the callback gets the full, partial or empty list along
            // with the caller's mode.
            albumDetailCallback.onAlbumDetail(detailList, mode)
        }
    }

    fun getAlbumChildrenList(
        albumItem: AlbumItem,
        stepLength: Int,
        spanCount: Int,
        containAd: Boolean
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) return@launch
            // Same flow as getFavoriteData, with the items taken from getAlbumItems for this one
            // album.
            val items = repository.getAlbumItems(albumItem)
            val list = arrayListOf<GalleryItem>().apply { this.addAll(items) }
            val result = MediaPage(items = list, sortedMediaItems = items)
            fillMediaData(list, result)
            mediaData.value = result
            if (containAd && list.size > 0) {
                val listWithSpacers =
                    SpacerInserter.insertSpacers(
                        list,
                        stepLength = stepLength,
                        spanCount = spanCount
                    )
                val resultWithSpacers =
                    MediaPage(items = listWithSpacers, sortedMediaItems = items)
                fillMediaData(listWithSpacers, resultWithSpacers)
                mediaData.value = resultWithSpacers
            }
        }
    }

    companion object

}
