/*
 * Keeps MediaStore's photos and videos in memory, together with the gallery's own per-item state
 * from the database. It also performs the moves, copies, hides, recycles and deletions the
 * repository interface asks for. Subclasses supply preload and syncAll; ensureLoaded runs preload
 * once under loadMutex, and refreshAll and the betweenSyncs changes take the same lock, so these
 * never overlap. The caches are immutable lists swapped whole in @Volatile fields through
 * updateCache and invalidateItems, which rebuild the albums via prepareSync and notify
 * syncListener. MediaStore writes run inside selfChange, and release must be called to unregister
 * the observer.
 */
package com.fenvaro.photos.gallery.data

import album.Album
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import app.database.MediaDataSource
import app.gallery.process.ImageDateProcessor
import app.gallery.process.ImageExifProcessor
import app.gallery.process.ImageGeoProcessor
import app.gallery.process.MediaItemProcessor
import app.gallery.process.VideoDateProcessor
import app.gallery.process.VideoExifProcessor
import app.gallery.process.VideoGeoProcessor
import app.gallery.util.GalleryIoScope
import app.gallery.util.LogUtils
import app.gallery.util.MediaStoreHelper
import app.gallery.util.StoragePaths
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import com.fenvaro.photos.gallery.data.bean.CacheVideoItem
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.SearchResult
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.data.processor.album.AlbumMediaLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.process.AlbumMoveTask
import media.process.MediaRenamer
import sort.SortManager
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * The gallery's data source: MediaStore's image and video rows, merged with the gallery's own
 * state kept in the Room database (favourite, private, recycle bin, label, click count), held in
 * memory newest first and grouped into albums and dates.
 *
 * Media types follow the picker's bits: 1 images, 2 videos; 0 or 3 both.
 */
abstract class AbstractDataSource(
    protected val context: Context,
    val contentResolver: ContentResolver,
    val mediaDataSource: MediaDataSource,
    val syncListener: MemoryCacheUpdateListener?
) : MediaRepository, DataSourceContract {

    /**
     * Coroutine scope in which clearCache runs refreshAll without blocking its caller.
     */
    val scope: CoroutineScope = GalleryIoScope()

    /**
     * Guards the first load and every sync; a kotlinx Mutex is not reentrant, so code holding it
     * must not take it again, for example by calling refreshAll.
     */
    private val loadMutex = Mutex()

    /** The newest MediaStore rows, as the last query read them. */
    var imageItems: List<ImageItem> = emptyList()
        private set
    var videoItems: List<VideoItem> = emptyList()
        private set

    /** The memory cache: shown media (neither private nor in the recycle bin), newest first. */
    @Volatile
    private var imageCache: List<ImageItem> = emptyList()
    @Volatile
    private var videoCache: List<VideoItem> = emptyList()
    @Volatile
    private var albums: List<AlbumItem> = emptyList()

    /**
     * Albums built from the cache by awaitMemoryCache and by each cache sync, kept apart from
     * albums, which prepareSync sets.
     */
    var pendingAlbums: List<AlbumItem> = emptyList()
        private set

    /**
     * True only while ensureLoaded runs preload under the lock; isLoaded reads it.
     */
    @Volatile
    private var preloading = false
    @Volatile
    private var syncing = false
    @Volatile
    private var loaded = false
    /**
     * Plain flags set through the setters below; the two ready flags decide whether
     * setVideoCacheReady runs prepareSync.
     */
    private var fullSyncDone = false
    private var imageCacheReady = false
    private var videoCacheReady = false

    /**
     * The media type of each sync follows from its flag, or for CacheSync from being
     * videoCacheSync itself; any other CacheSync instance works on images.
     */
    val imageCacheSync = CacheSync<ImageItem>()
    val videoCacheSync = CacheSync<VideoItem>()
    val imagePreloadSync = PreloadSync<ImageItem>(true)
    val videoPreloadSync = PreloadSync<VideoItem>(false)
    val imageDatabase = DatabaseSync<ImageItem>(true)
    val videoDatabase = DatabaseSync<VideoItem>(false)

    /** Told what a sync added. */
    fun interface SyncedCallback {
        fun onSynced(images: List<ImageItem>, videos: List<VideoItem>)
    }

    /**
     * The default callback only logs the counts it is given.
     */
    val syncCallback = SyncedCallback { images, videos ->
        LogUtils.logDebug("DataSourceSync", "synced +${images.size} images, +${videos.size} videos")
    }

    /**
     * Observer callbacks are posted on the main thread's looper.
     */
    private val observer = MediaStoreObserver(this, Handler(Looper.getMainLooper()))

    init {
        // notifyForDescendants is true, so changes to single item URIs under each collection reach
        // the observer as well.
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
        contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer)
    }

    /** Reads MediaStore and the database into memory. */
    protected abstract suspend fun preload()

    /** Reads MediaStore again and brings memory and the database in step with it. */
    protected abstract suspend fun syncAll()

    /**
     * Must be called when the source is dropped, because the content resolver keeps the observer
     * registered until then.
     */
    fun release() {
        contentResolver.unregisterContentObserver(observer)
    }

    // ----------------- loading -----------------

    fun setPreloadedImages(items: List<ImageItem>) {
        imageItems = items
    }

    fun setPreloadedVideos(items: List<VideoItem>) {
        videoItems = items
    }

    fun imageItems(): List<ImageItem> = imageCache

    fun videoItems(): List<VideoItem> = videoCache

    /** Fills the memory cache with the rows MediaStore gave. */
    fun loadMediaStore() {
        // Assigns the same list objects, not yet filtered for private or recycled state;
        // setImageCacheReady and setVideoCacheReady do that filtering.
        imageCache = imageItems
        videoCache = videoItems
    }

    fun awaitMemoryCache() {
        // Builds albums of both media types from the current cache without touching albums.
        pendingAlbums = buildAlbums(0)
    }

    fun setImageCacheReady(ready: Boolean) {
        imageCacheReady = ready
        // Marking ready filters out private and recycled items and sorts the cache; false only
        // clears the flag.
        if (ready) imageCache = visible(imageCache)
    }

    fun setVideoCacheReady(ready: Boolean) {
        videoCacheReady = ready
        if (ready) videoCache = visible(videoCache)
        // prepareSync runs only here, so it fires when video becomes ready after the image flag is
        // already true; the reverse order never fires it from these setters.
        if (imageCacheReady && videoCacheReady) prepareSync()
    }

    fun setAlbums(list: List<AlbumItem>) {
        albums = list
    }

    /** Fills the date fields of the cache (subclasses) and rebuilds the albums from it. */
    open fun prepareSync() {
        // Type 0 takes images and videos; an override that skips this call leaves albums as they
        // were.
        albums = buildAlbums(0)
    }

    fun isCacheValid(): Boolean = fullSyncDone

    fun setFullSyncDone(done: Boolean) {
        fullSyncDone = done
    }

    fun setSyncing(value: Boolean) {
        syncing = value
    }

    fun dayImageProcessor(): MediaItemProcessor<ImageItem> = ImageGeoProcessor()
    fun monthImageProcessor(): MediaItemProcessor<ImageItem> = ImageExifProcessor()
    fun yearImageProcessor(): MediaItemProcessor<ImageItem> = ImageDateProcessor()
    fun dayVideoProcessor(): MediaItemProcessor<VideoItem> = VideoGeoProcessor()
    fun monthVideoProcessor(): MediaItemProcessor<VideoItem> = VideoExifProcessor()
    fun yearVideoProcessor(): MediaItemProcessor<VideoItem> = VideoDateProcessor()

    /**
     * The lambda reads the field each time query runs, so it sees the cache as it is at that
     * moment.
     */
    fun imageQuery(): MediaExistQuery<ImageItem> = MediaExistQuery { imageCache }
    fun videoQuery(): MediaExistQuery<VideoItem> = MediaExistQuery { videoCache }

    /** Loads once; later calls return at once. */
    protected suspend fun ensureLoaded() {
        // Fast path without the lock; loaded is volatile, so a true written under the lock is seen
        // here.
        if (loaded) return
        loadMutex.withLock {
            // Checked again because another caller may have finished loading while this one waited
            // for the lock.
            if (loaded) return
            preloading = true
            try {
                preload()
                prepareSync()
                // Set only after both steps succeed; if preload or prepareSync throws, loaded
                // stays false, preloading is reset and the next call tries again.
                loaded = true
            } finally {
                preloading = false
            }
        }
    }

    /**
     * Runs a change to the recycle bin or a deletion once loaded and never while a sync runs: a
     * sync writes back the cache and the rows as it read them, over a change made meanwhile.
     */
    private suspend inline fun <R> betweenSyncs(change: () -> R): R {
        // Loading happens first, outside the lock, because ensureLoaded may take loadMutex itself
        // and would deadlock inside it.
        ensureLoaded()
        // The change runs under the lock and must not take loadMutex again.
        return loadMutex.withLock { change() }
    }

    /**
     * Returns a new list without private and recycled items, sorted by the item comparator
     * whatever the input order.
     */
    private fun <T : MediaItem> visible(list: List<T>): List<T> =
        list.filter { !it.isPrivate && !it.isRecycled }.sortedWith(MediaItem.comparator)

    private fun cached(mediaType: Int): List<MediaItem> {
        val result = ArrayList<MediaItem>()
        // Type 1 takes images only, 2 videos only, and any other value both; for example, 3 adds
        // both lists and one sort then merges them.
        if (mediaType != 2) result.addAll(imageCache)
        if (mediaType != 1) result.addAll(videoCache)
        result.sortWith(MediaItem.comparator)
        return result
    }

    /**
     * Same type rule as cached, but on a given mixed list; under 0, an image with id 7 and a video
     * with id 7 are both kept.
     */
    private fun ofType(items: List<MediaItem>, mediaType: Int): List<MediaItem> = items.filter {
        when (mediaType) {
            1 -> it is ImageItem
            2 -> it is VideoItem
            else -> true
        }
    }.sortedWith(MediaItem.comparator)

    /**
     * Folders that differ only in case share one album, and items with no parent path share one
     * album.
     */
    private fun albumKey(item: MediaItem): String =
        (item.parentPath ?: "").lowercase(Locale.ROOT)

    /** One album per folder, newest cover first; top-marked albums lead. */
    private fun buildAlbums(mediaType: Int): List<AlbumItem> {
        // Insertion-ordered, and cached has already sorted the items, so albums appear in the
        // order of their first item, which becomes the cover and gives the album its time.
        val byFolder = LinkedHashMap<String, AlbumItem>()
        for (item in cached(mediaType)) {
            val album = byFolder.getOrPut(albumKey(item)) {
                AlbumItem(FOLDER_ALBUM, item.albumName, item.parentPath, AtomicInteger(0), AtomicInteger(0))
                    .also {
                        it.cover = item
                        it.timeTaken = item.getTimestamp()
                    }
            }
            // Only counts change here; an item that is not a video counts as an image.
            if (item is VideoItem) album.incrementVideoCount() else album.incrementImageCount()
        }
        return byFolder.values.toList()
    }

    /**
     * Bucket ids of the albums stored in the database, in the order the data source returns them.
     */
    private fun topBuckets(): List<Long> = mediaDataSource.getAlbums().map { it.bucketId }

    private fun sortAlbums(list: List<AlbumItem>, sortManager: SortManager?): List<AlbumItem> {
        // Mode 1 sorts by lower-cased title, 2 by item count, and anything else (or no sort
        // manager) by cover time; all are ascending at this point.
        val sorted = when (sortManager?.mAlbumSortMode) {
            1 -> list.sortedBy { it.title?.lowercase(Locale.ROOT) }
            2 -> list.sortedBy { it.itemCount }
            else -> list.sortedBy { it.timeTaken }
        }
        // Reversed for order 1 or when no sort manager is given, so getAlbums lists the newest
        // first.
        val ordered = if (sortManager == null || sortManager.mAlbumSortOrder == 1) sorted.reversed() else sorted
        val tops = topBuckets()
        // sortedBy is stable: albums whose bucket is stored move to the front in stored order, and
        // the rest keep the order above; tops [b, a] with albums x, a, b give b, a, x.
        return ordered.sortedBy { album ->
            val index = tops.indexOf(bucketOf(album).toLong())
            if (index < 0) Int.MAX_VALUE else index
        }
    }

    /**
     * The bucket is the hash of the lower-cased folder path, so one folder in any case maps to the
     * same stored album.
     */
    private fun bucketOf(album: AlbumItem): Int = (album.folderPath ?: "").lowercase(Locale.ROOT).hashCode()

    // ----------------- database helpers -----------------

    private fun dbRow(item: MediaItem): MediaItem? = when (item) {
        is VideoItem -> mediaDataSource.getVideo(item.id)
        else -> mediaDataSource.getImage(item.id)
    }

    private fun save(item: MediaItem) {
        // Items of neither subclass are skipped.
        when (item) {
            is VideoItem -> mediaDataSource.addVideo(item)
            is ImageItem -> mediaDataSource.addImage(item)
        }
    }

    private fun forget(item: MediaItem) {
        when (item) {
            is VideoItem -> mediaDataSource.removeVideo(item)
            is ImageItem -> mediaDataSource.removeImage(item)
        }
    }

    /** Copies the gallery's own state of a stored row onto a MediaStore row. */
    private fun applyState(from: MediaItem, to: MediaItem) {
        // Only the listed fields move; every other field of the target keeps the value MediaStore
        // gave it.
        to.isFavorite = from.isFavorite
        to.isPrivate = from.isPrivate
        to.privatePath = from.privatePath
        to.isRecycled = from.isRecycled
        to.recycledDate = from.recycledDate
        to.recycleBinPath = from.recycleBinPath
        to.address = from.address
        to.admin = from.admin
        to.locality = from.locality
        to.thoroughfare = from.thoroughfare
        to.countryName = from.countryName
        to.clickTimes = from.clickTimes
        to.label = from.label
    }

    private fun updateCache(items: List<MediaItem>) {
        // Split by type so that an image and a video with the same id never replace each other.
        val ids = items.groupBy { it is VideoItem }
        ids[false]?.let { changed ->
            val byId = changed.associateBy { it.id }
            // Known items are swapped for their changed copies and unknown ones appended, then
            // visible filters and sorts; a changed image now marked recycled is swapped in and
            // then dropped, so it leaves the cache.
            imageCache = visible(imageCache.map { (byId[it.id] as? ImageItem) ?: it } +
                    changed.filterIsInstance<ImageItem>().filter { c -> imageCache.none { it.id == c.id } })
        }
        ids[true]?.let { changed ->
            val byId = changed.associateBy { it.id }
            videoCache = visible(videoCache.map { (byId[it.id] as? VideoItem) ?: it } +
                    changed.filterIsInstance<VideoItem>().filter { c -> videoCache.none { it.id == c.id } })
        }
        // Albums are rebuilt and the listener told on each call, after both caches are set.
        prepareSync()
        syncListener?.onMemoryCacheUpdated()
    }

    /** Runs a MediaStore change without the observer reloading everything for it. */
    private inline fun <R> selfChange(block: () -> R): R {
        // Reset in finally even when block throws; a nested call clears the flag as its inner
        // block ends, while the outer block still runs.
        MediaStoreObserver.updateSelfChange(true)
        try {
            return block()
        } finally {
            MediaStoreObserver.updateSelfChange(false)
        }
    }

    private fun insertToMediaStore(item: MediaItem, path: String): MediaItem? {
        val values = item.toContentValues().apply {
            // Id and bucket columns are left out so that the provider assigns them for the new
            // path.
            remove(MediaStore.MediaColumns._ID)
            remove(MediaStore.MediaColumns.BUCKET_ID)
            remove(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)
            put(MediaStore.MediaColumns.DATA, path)
            put(MediaStore.MediaColumns.DISPLAY_NAME, File(path).name)
        }
        // A null insert result means no row was made, and the caller gets null.
        val uri = contentResolver.insert(item.contentUri, values) ?: return null
        return readRow(uri, item is VideoItem)
    }

    private fun readRow(uri: Uri, video: Boolean): MediaItem? {
        // Projection and reader come from the same type's CREATOR, chosen by video.
        val projection = if (video) VideoItem.CREATOR.projection else ImageItem.CREATOR.projection
        contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val item = if (video) VideoItem.CREATOR.readItem(cursor) else ImageItem.CREATOR.readItem(cursor)
                // release is called only after a row was read.
                if (video) VideoItem.CREATOR.release() else ImageItem.CREATOR.release()
                return item
            }
        }
        // Reached when the query gives no cursor or an empty one.
        return null
    }

    private fun moveFile(from: File, to: File): Boolean {
        to.parentFile?.mkdirs()
        // renameTo can fail, for example across mount points; the fallback copies with overwrite
        // and reports whether the source could then be deleted, and an IOException during the copy
        // gives false.
        if (from.renameTo(to)) return true
        return try {
            from.copyTo(to, overwrite = true)
            from.delete()
        } catch (e: IOException) {
            false
        }
    }

    /** Moves each file into [dir] and drops its MediaStore row; the state goes to the database. */
    private fun hideFiles(items: List<MediaItem>, dir: String?, mark: (MediaItem, String) -> Unit): MutableList<MediaItem> {
        val done = ArrayList<MediaItem>()
        // A null directory moves nothing and returns an empty list.
        if (dir == null) return done
        selfChange {
            for (item in items) {
                // Items without a path, and items whose move fails, are skipped and not returned.
                val source = File(item.filePath ?: continue)
                val target = uniqueFile(File(dir), source.name)
                if (!moveFile(source, target)) continue
                // The MediaStore row is deleted only after the file has moved.
                item.uri?.let { contentResolver.delete(it, null, null) }
                mark(item, target.absolutePath)
                save(item)
                done.add(item)
            }
        }
        return done
    }

    /** Puts hidden files back where they were and gives them new MediaStore rows. */
    private fun showFiles(items: List<MediaItem>, hiddenPath: (MediaItem) -> String?, clear: (MediaItem) -> Unit): MutableList<MediaItem> {
        val done = ArrayList<MediaItem>()
        selfChange {
            for (item in items) {
                // Skipped when the hidden path or the original path is missing, or when the move
                // back fails.
                val hidden = File(hiddenPath(item) ?: continue)
                val target = File(item.filePath ?: continue)
                if (!moveFile(hidden, target)) continue
                // The old database row is removed first, because the new MediaStore row gets a new
                // id.
                forget(item)
                // If the insert fails, a copy of the old item stands in so that its state is still
                // kept.
                val restored = insertToMediaStore(item, target.absolutePath) ?: item.copy()
                // State is copied over first and then cleared by clear, so only the flags that
                // clear resets change.
                applyState(item, restored)
                clear(restored)
                save(restored)
                done.add(restored)
            }
        }
        return done
    }

    // ----------------- MediaRepository: queries -----------------

    override suspend fun loadUriPage(uri: Uri, value: String): Pair<Int, List<MediaItem>> {
        // A known uri gives that item with index 0; an unknown one gives an empty list with 0.
        val item = getItemByUri(uri) ?: return Pair(0, emptyList())
        return Pair(0, listOf(item))
    }

    override suspend fun queryUriWithTotal(uri: Uri, value: String): Pair<Int, List<MediaItem>> {
        ensureLoaded()
        // value is a folder path, matched without regard to case.
        val folder = value.lowercase(Locale.ROOT)
        val items = cached(0).filter { (it.parentPath ?: "").lowercase(Locale.ROOT) == folder }
        // A uri without a numeric last segment gives -1, so its item can only be found by an equal
        // uri.
        val id = try {
            android.content.ContentUris.parseId(uri).toInt()
        } catch (e: Exception) {
            -1
        }
        val index = items.indexOfFirst { it.id == id || it.uri == uri }
        // When the item is not found, the index is 0.
        return Pair(maxOf(index, 0), items)
    }

    override suspend fun refreshAll() {
        ensureLoaded()
        // Runs the sync under the same lock that the betweenSyncs changes use.
        loadMutex.withLock { syncAll() }
    }

    override fun onReloadAll() {
        clearCache()
    }

    override fun clearCache() {
        // Returns at once; the reload runs later in scope.
        scope.launch { refreshAll() }
    }

    override fun invalidateItems(items: List<MediaItem>) {
        // Keyed by id and type, so removing an image with id 5 leaves a video with id 5.
        val gone = items.map { it.id to (it is VideoItem) }.toSet()
        imageCache = imageCache.filter { (it.id to false) !in gone }
        videoCache = videoCache.filter { (it.id to true) !in gone }
        prepareSync()
        syncListener?.onMemoryCacheUpdated()
    }

    override fun invalidateVideoItems(videoList: List<VideoItem>) {
        invalidateItems(videoList)
    }

    override fun removeItemsFromCache(items: List<MediaItem>) {
        invalidateItems(items)
    }

    override fun replaceItems(oldItems: List<MediaItem>, newItems: List<MediaItem>) {
        // Old items leave first, so a replacement with the same id comes back as the new object.
        invalidateItems(oldItems)
        updateCache(newItems)
    }

    override fun notifyItemsChanged(items: List<MediaItem>) {
        updateCache(items)
    }

    override suspend fun getFolderByPath(path: String): SearchResult? {
        val items = searchMedia(path)
        return SearchResult(mCount = items.size, mList = items.toMutableList(), mTitle = path, mSearchText = path)
    }

    override suspend fun getFolderInfos(path: String): List<SearchResult> {
        val items = searchMedia(path)
        return items.groupBy { it.albumName ?: "" }.map { (title, list) ->
            SearchResult(mCount = list.size, mList = list.toMutableList(), mTitle = title, mSearchText = path)
        }.sorted()
    }

    override suspend fun refreshFolder(folderItem: SearchResult): SearchResult {
        // The search text wins over the title; with neither, the result is returned unchanged.
        val text = folderItem.searchText() ?: folderItem.title() ?: return folderItem
        // When a title is given, only items with that album name are kept.
        val items = searchMedia(text).filter { folderItem.title() == null || it.albumName == folderItem.title() }
        return SearchResult(mCount = items.size, mList = items.toMutableList(), mTitle = folderItem.title(), mSearchText = text)
    }

    private suspend fun searchMedia(text: String): List<MediaItem> {
        ensureLoaded()
        val key = text.lowercase(Locale.ROOT)
        // Case-insensitive substring match on any of these fields; an empty text matches every
        // item with at least one non-null field.
        return cached(0).filter { item ->
            listOf(item.fileName, item.albumName, item.label, item.locality, item.address, item.countryName,
                item.year, item.monthYear, item.dateMedium)
                .any { it != null && it.lowercase(Locale.ROOT).contains(key) }
        }
    }

    /** The albums of one media type; those of every type are kept from the last sync. */
    private fun albumsOf(mediaType: Int): List<AlbumItem> =
        if (mediaType == 1 || mediaType == 2) buildAlbums(mediaType) else albums

    override suspend fun getAlbums(sortType: Int): List<AlbumItem> {
        ensureLoaded()
        // Without a sort manager, albums are sorted by cover time and reversed, newest first;
        // types 1 and 2 build fresh albums, while other types reuse those from the last
        // prepareSync.
        return sortAlbums(albumsOf(sortType), null)
    }

    /** The folders' albums, then the recycle bin (type 6) and the private vault (type 8) while they hold items. */
    override suspend fun getAlbumsBySort(sortType: Int, order: Int, sortManager: SortManager): List<AlbumItem> {
        ensureLoaded()
        // order is passed as the media type; the two built-in albums are appended after sorting,
        // so they always follow the folder albums.
        return sortAlbums(albumsOf(order), sortManager) + listOfNotNull(
            builtInAlbum(6, StoragePaths.recycleBinDir, getItemsByCount(order)),
            builtInAlbum(8, StoragePaths.privateDir, getItemsByType(order))
        )
    }

    /**
     * Images are counted as every item that is not a video.
     */
    private fun builtInAlbum(type: Int, folder: String?, items: List<MediaItem>): AlbumItem? =
        if (items.isEmpty()) null else AlbumItem(
            type, null, folder,
            AtomicInteger(items.count { it !is VideoItem }), AtomicInteger(items.count { it is VideoItem })
        )

    override suspend fun getItemsByKind(kind: Int): List<MediaItem> {
        ensureLoaded()
        // Favourites come from the database, not from the memory cache.
        return ofType(mediaDataSource.getFavoriteImages() + mediaDataSource.getFavoriteVideos(), kind)
    }

    override suspend fun getTimeLocations(): List<TimeLocationItem> {
        ensureLoaded()
        // Type 1, one group per non-empty locality; items without a locality are left out.
        return cached(0).filter { !it.locality.isNullOrEmpty() }.groupBy { it.locality!! }
            .map { (place, list) -> timeLocation(place, list, 1) }
    }

    override suspend fun getTimeLocation(item: TimeLocationItem): TimeLocationItem? {
        ensureLoaded()
        // Type 1 matches the title against locality, and any other type matches it against year.
        val list = cached(0).filter {
            (if (item.type == 1) it.locality else it.year) == item.title
        }
        if (list.isEmpty()) return null
        return timeLocation(item.title ?: "", list, item.type)
    }

    override suspend fun loadTimeLocations(): List<TimeLocationItem> {
        ensureLoaded()
        // Type 0, one group per year key.
        return cached(0).groupBy { it.getYearKey() }.map { (year, list) -> timeLocation(year, list, 0) }
    }

    /**
     * The cover is the first item in comparator order, and fileSize is the sum of the item sizes.
     */
    private fun timeLocation(title: String, list: List<MediaItem>, type: Int) = TimeLocationItem(
        title = title,
        count = list.size,
        imageCount = list.count { it is ImageItem },
        videoCount = list.count { it is VideoItem },
        type = type,
        cover = list.firstOrNull(),
        mediaList = list.toMutableList(),
        fileSize = list.sumOf { it.size }
    )

    override suspend fun getItemsByCount(type: Int): List<MediaItem> {
        ensureLoaded()
        // Recycled items come from the database: trashed images plus the videos flagged as
        // recycled.
        val items = mediaDataSource.getTrashedImages() + mediaDataSource.getAllVideos().filter { it.isRecycled }
        // The final sort by recycle date is stable, so items with equal dates keep the order
        // ofType gave them.
        return ofType(items, type).sortedByDescending { it.recycledDate }
    }

    override suspend fun getItemsByType(type: Int): List<MediaItem> {
        ensureLoaded()
        return ofType(mediaDataSource.getHiddenImages() + mediaDataSource.getHiddenVideos(), type)
    }

    override suspend fun getAlbumItems(albumItem: AlbumItem): List<MediaItem> {
        ensureLoaded()
        val folder = (albumItem.folderPath ?: return emptyList()).lowercase(Locale.ROOT)
        // Only album types 1 and 2 limit the media type; the folder type 18 and any other type
        // take both.
        return cached(albumItem.type.takeIf { it in 1..2 } ?: 0)
            .filter { (it.parentPath ?: "").lowercase(Locale.ROOT) == folder }
    }

    override suspend fun getAlbumItemsByType(albumItem: AlbumItem, sort: Int): List<MediaItem> {
        ensureLoaded()
        val folder = albumItem.folderPath?.lowercase(Locale.ROOT)
        // A null folder path takes every cached item of the chosen type.
        return cached(sort).filter { folder == null || (it.parentPath ?: "").lowercase(Locale.ROOT) == folder }
    }

    override suspend fun getItemByUri(uri: Uri): MediaItem? {
        ensureLoaded()
        cached(0).firstOrNull { it.uri == uri }?.let { return it }
        // For an item not in the cache, the type is judged by MIME type and then by the video
        // collection prefix, and the row is read from MediaStore.
        val video = contentResolver.getType(uri)?.startsWith("video") == true ||
                uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())
        return readRow(uri, video)
    }

    override suspend fun getCategoryPage(limit: Int, offset: Int): List<GalleryItem> {
        ensureLoaded()
        val result = ArrayList<GalleryItem>()
        // limit selects the grouping key and offset the media type; each group is a header with
        // its count followed by its items, so three items of one group give a header with count 3,
        // then those three.
        for ((_, list) in cached(offset).groupBy { it.getGroupKey(limit) }) {
            val group = TimeLineGroupItem(list.first())
            group.count = list.size
            group.type = limit
            result.add(group)
            result.addAll(list)
        }
        return result
    }

    override suspend fun getMediaByType(type: Int): List<MediaItem> {
        ensureLoaded()
        return cached(type)
    }

    override suspend fun searchItems(keyword: String, offset: Int, limit: Int): List<MediaItem> {
        ensureLoaded()
        if (limit == 1) {
            // limit 1 hands off to AlbumMediaLoader, mapping offset 2 to 4, 1 to 2 and anything
            // else to 1; otherwise keyword is a folder path matched without regard to case.
            return AlbumMediaLoader(mediaDataSource).loadMedia(keyword, if (offset == 2) 4 else if (offset == 1) 2 else 1)
        }
        val folder = keyword.lowercase(Locale.ROOT)
        return cached(offset).filter { (it.parentPath ?: "").lowercase(Locale.ROOT) == folder }
    }

    /** True while the first load runs (the repository's "data preloading"), not during a sync. */
    override val isLoaded: Boolean
        get() = preloading

    // ----------------- MediaRepository: changes -----------------

    override suspend fun cacheItems(items: List<MediaItem>, callback: SyncCallback) = betweenSyncs {
        // Files return from the recycle bin to their original paths and get new MediaStore rows,
        // with the recycle fields cleared.
        val restored = showFiles(items, { it.recycleBinPath }) {
            it.isRecycled = false
            it.recycledDate = 0
            it.recycleBinPath = null
        }
        updateCache(restored)
        callback.onComplete()
    }

    override suspend fun filterItems(items: List<MediaItem>, callback: SyncCallback): MutableList<MediaItem> {
        ensureLoaded()
        // Same restore path as cacheItems but out of the private folder, and without taking
        // loadMutex.
        val restored = showFiles(items, { it.privatePath }) {
            it.isPrivate = false
            it.privatePath = null
        }
        updateCache(restored)
        callback.onComplete()
        return restored
    }

    override suspend fun sortItems(items: MutableList<MediaItem>, callback: SyncCallback): MutableList<MediaItem> {
        ensureLoaded()
        // Files go into the private folder, lose their MediaStore rows and leave the memory cache.
        val moved = hideFiles(items, StoragePaths.privateDir) { item, path ->
            item.isPrivate = true
            item.privatePath = path
        }
        invalidateItems(moved)
        callback.onComplete()
        return moved
    }

    override suspend fun insertItems(mediaItems: List<MediaItem>) {
        ensureLoaded()
        for (item in mediaItems) {
            // Only the flag is set and stored; no file is moved.
            item.isPrivate = true
            save(item)
        }
        invalidateItems(mediaItems)
    }

    override suspend fun renameAlbum(album: AlbumItem, name: String, callback: SyncCallback) {
        ensureLoaded()
        val items = getAlbumItems(album)
        val task = AlbumMoveTask(album, name, contentResolver, this, items, mediaDataSource, callback)
        selfChange { task.run() }
        // The old folder is deleted only if it is a directory left empty.
        File(album.folderPath ?: "").takeIf { it.isDirectory && it.list().isNullOrEmpty() }?.delete()
        // A full sync under the lock brings the cache in line with the moved files.
        loadMutex.withLock { syncAll() }
    }

    override suspend fun deleteAlbum(album: AlbumItem) {
        // Toggles the stored mark: a stored album is removed, and otherwise one is stored with the
        // path hash as bucket id and the current time.
        val bucket = bucketOf(album)
        val top = mediaDataSource.getAlbum(bucket)
        if (top != null) {
            mediaDataSource.removeAlbum(top)
        } else {
            mediaDataSource.addAlbum(Album(bucket.toLong(), album.folderPath, System.currentTimeMillis()))
        }
    }

    override suspend fun moveItemsToAlbum(path: String, mediaItems: MutableList<MediaItem>, callback: SyncCallback) {
        // Copies rather than moves; the sources stay where they are.
        copyToFolder(folderFor(path), mediaItems)
        callback.onComplete()
    }

    override suspend fun addItemsToAlbum(item: AlbumItem, mediaItems: MutableList<MediaItem>, callback: SyncCallback) {
        // A null folder path ends with onError(1) and no onComplete.
        copyToFolder(File(item.folderPath ?: return callback.onError(1)), mediaItems)
        callback.onComplete()
    }

    /**
     * A leading slash means an absolute path; any other name is a folder under the pictures
     * directory.
     */
    private fun folderFor(name: String): File =
        if (name.startsWith("/")) File(name) else File(StoragePaths.picturesDir, name)

    private fun uniqueFile(dir: File, name: String): File {
        var file = File(dir, name)
        var n = 1
        val base = name.substringBeforeLast('.')
        val ext = name.substringAfterLast('.', "")
        while (file.exists()) {
            // If a.jpg is taken, the next tries are a(1).jpg, then a(2).jpg; a name without a dot
            // gives a(1).
            file = File(dir, if (ext.isEmpty()) "$base($n)" else "$base($n).$ext")
            n++
        }
        return file
    }

    private suspend fun copyToFolder(dir: File, items: List<MediaItem>): List<MediaItem> {
        ensureLoaded()
        dir.mkdirs()
        val added = ArrayList<MediaItem>()
        selfChange {
            for (item in items) {
                val source = File(item.filePath ?: continue)
                val target = uniqueFile(dir, source.name)
                try {
                    // copyTo without overwrite throws when the target exists, and uniqueFile has
                    // already picked a free name.
                    source.copyTo(target)
                } catch (e: IOException) {
                    continue
                }
                // The copy gets a new MediaStore row and is stored without the source's gallery
                // state.
                val copy = insertToMediaStore(item, target.absolutePath) ?: continue
                save(copy)
                added.add(copy)
            }
        }
        // Only the copies enter the cache; the source items are unchanged.
        updateCache(added)
        return added
    }

    private suspend fun moveToFolder(dir: File, items: List<MediaItem>): MutableList<MutableList<MediaItem>> {
        ensureLoaded()
        dir.mkdirs()
        val oldItems = ArrayList<MediaItem>()
        val newItems = ArrayList<MediaItem>()
        selfChange {
            for (item in items) {
                val source = File(item.filePath ?: continue)
                val target = uniqueFile(dir, source.name)
                if (!moveFile(source, target)) continue
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DATA, target.absolutePath)
                    put(MediaStore.MediaColumns.DISPLAY_NAME, target.name)
                }
                val uri = item.uri ?: continue
                // If no row is updated, the file is moved back and the item skipped.
                if (contentResolver.update(uri, values, null, null) <= 0) {
                    moveFile(target, source)
                    continue
                }
                val moved = readRow(uri, item is VideoItem) ?: continue
                // The moved row takes over the old item's gallery state.
                applyState(item, moved)
                save(moved)
                oldItems.add(item)
                newItems.add(moved)
            }
        }
        // Old items leave the cache and new ones enter; the result is [old, new] in matching
        // order.
        invalidateItems(oldItems)
        updateCache(newItems)
        return mutableListOf(oldItems, newItems)
    }

    override suspend fun hideItems(items: List<MediaItem>) = betweenSyncs {
        // Clears the recycle state in the database only, moving no files, and puts the items back
        // into the cache unless they are private.
        for (item in items) {
            item.isRecycled = false
            item.recycledDate = 0
            save(item)
        }
        updateCache(items)
    }

    override suspend fun groupItemsByDate(
        sortType: String,
        items: MutableList<MediaItem>,
        callback: SyncCallback
    ): MutableList<MutableList<MediaItem>> {
        // sortType serves as the target folder name or path.
        val result = moveToFolder(folderFor(sortType), items)
        callback.onComplete()
        return result
    }

    override suspend fun groupAlbumItems(
        album: AlbumItem,
        items: MutableList<MediaItem>,
        callback: SyncCallback
    ): MutableList<MutableList<MediaItem>> {
        // With no folder path, two empty lists are returned and no callback is made.
        val folder = album.folderPath ?: return mutableListOf(ArrayList(), ArrayList())
        val result = moveToFolder(File(folder), items)
        callback.onComplete()
        return result
    }

    override suspend fun flushItems(items: List<MediaItem>) = betweenSyncs {
        for (item in items) {
            // Marks items recycled in the database without moving files, then drops them from the
            // cache.
            item.isRecycled = true
            item.recycledDate = System.currentTimeMillis()
            save(item)
        }
        invalidateItems(items)
    }

    override suspend fun setItemsFavorite(list: List<MediaItem>, favorite: Boolean, callback: SyncCallback) {
        ensureLoaded()
        for (item in list) {
            item.isFavorite = favorite
            save(item)
        }
        updateCache(list)
        callback.onComplete()
    }

    override suspend fun restoreItems(list: List<MediaItem>, callback: SyncCallback) = betweenSyncs {
        // Files go into the recycle bin folder, with the time and new path stored, and then leave
        // the cache.
        val moved = hideFiles(list, StoragePaths.recycleBinDir) { item, path ->
            item.isRecycled = true
            item.recycledDate = System.currentTimeMillis()
            item.recycleBinPath = path
        }
        invalidateItems(moved)
        callback.onComplete()
    }

    override suspend fun deleteMediaItems(list: List<MediaItem>, callback: SyncCallback) = betweenSyncs {
        selfChange {
            list.forEachIndexed { index, item ->
                val hidden = item.recycleBinPath ?: item.privatePath
                // The recycle bin path is tried before the private path; the hidden copy, the
                // original file and the MediaStore row are each deleted when present.
                if (hidden != null) File(hidden).delete()
                item.filePath?.let { File(it).delete() }
                item.uri?.let { contentResolver.delete(it, null, null) }
                forget(item)
                // Progress counts the items handled, from 1 up to the list size.
                callback.onProgress(index + 1)
            }
        }
        invalidateItems(list)
        callback.onComplete()
    }

    override suspend fun deleteItem(item: MediaItem) {
        ensureLoaded()
        val row = dbRow(item) ?: item
        // A stored count of 4 becomes 5; the item's state, including the new count, is then copied
        // onto the stored row and saved.
        item.clickTimes = row.clickTimes + 1
        applyState(item, row)
        save(row)
    }

    override suspend fun updateItemInfo(item: MediaItem, key: String, callback: MediaSaveCallback) {
        val source = item.filePath ?: return callback.onDeleteFailure()
        // key is passed unchanged to MediaStoreHelper.
        val uri = selfChange {
            if (item is VideoItem) {
                MediaStoreHelper.insertVideoToMediaStore(contentResolver, source, key, item.toContentValues())
            } else {
                MediaStoreHelper.insertImageToMediaStore(contentResolver, source, key, item.toContentValues())
            }
        }
        if (uri == null) {
            callback.onDeleteFailure()
            return
        }
        // After a successful insert, only CacheImageItem and CacheVideoItem items are deleted.
        if (item is CacheImageItem || item is CacheVideoItem) {
            item.delete(contentResolver)
        }
        callback.onDeleteSuccess()
    }

    override suspend fun updateItemPath(item: MediaItem, path: String) {
        ensureLoaded()
        val row = dbRow(item) ?: item
        // Stored state is first pulled onto the item; then the label is set to path, saved and put
        // into the cache.
        applyState(row, item)
        item.label = path
        save(item)
        updateCache(listOf(item))
    }

    override suspend fun duplicateItem(oldItem: MediaItem, oldFileName: String, fileName: String): MediaItem? {
        ensureLoaded()
        // A null rename result returns null and leaves the cache unchanged.
        val renamed = MediaRenamer(mediaDataSource, contentResolver).renameItem(oldItem, oldFileName, fileName)
            ?: return null
        replaceItems(listOf(oldItem), listOf(renamed))
        return renamed
    }

    /**
     * Cache sync: merges the newest MediaStore rows into the memory cache and returns the rows the
     * cache lacked. Rows MediaStore no longer has leave the cache and, unless private or in the
     * recycle bin, the database.
     */
    inner class CacheSync<T : MediaItem> {
        fun sync(latest: List<T>): List<T> {
            // The type is chosen by identity with videoCacheSync, which is what makes the casts
            // below hold.
            val video = this === videoCacheSync
            val old: List<MediaItem> = if (video) videoCache else imageCache
            val oldById = old.associateBy { it.id }
            val added = ArrayList<T>()
            for (item in latest) {
                val known = oldById[item.id]
                // Known rows take their state from the cache and new ones from the database when
                // stored; only the new ones are returned.
                if (known != null) {
                    applyState(known, item)
                } else {
                    dbRow(item)?.let { applyState(it, item) }
                    added.add(item)
                }
            }
            val latestIds = latest.map { it.id }.toHashSet()
            val stored: List<MediaItem> = if (video) mediaDataSource.getVideos() else mediaDataSource.getImages()
            // Stored rows missing from latest are deleted from the database.
            val gone = stored.filter { it.id !in latestIds }
            gone.forEach { forget(it) }
            // The cache is replaced by latest, filtered and sorted, so rows that MediaStore no
            // longer has leave it.
            @Suppress("UNCHECKED_CAST")
            if (video) videoCache = visible(latest as List<VideoItem>) else imageCache = visible(latest as List<ImageItem>)
            // Only pendingAlbums is rebuilt here; albums waits for prepareSync.
            pendingAlbums = buildAlbums(0)
            return added
        }
    }

    /**
     * Preload sync: gives the MediaStore rows their stored state, stores the rows the database
     * lacks and drops stored rows whose media is gone (private and recycled rows stay).
     */
    inner class PreloadSync<T : MediaItem>(private val image: Boolean) {
        fun sync(latest: List<T>): List<T> {
            val stored: List<MediaItem> = if (image) mediaDataSource.getAllImages() else mediaDataSource.getAllVideos()
            val storedById = stored.associateBy { it.id }
            for (item in latest) {
                val row = storedById[item.id]
                // A stored row marked favourite passes that mark on; a row not yet stored is saved
                // with MediaStore's fields only.
                if (row != null) applyState(row, item) else save(item)
            }
            val latestIds = latest.map { it.id }.toHashSet()
            // Private and recycled rows are kept because hideFiles deletes their MediaStore rows,
            // so their absence from latest is expected.
            stored.filter { it.id !in latestIds && !it.isPrivate && !it.isRecycled }.forEach { forget(it) }
            return latest
        }
    }

    /** Database sync: stores the given rows; [refresh] stores the whole cache. */
    inner class DatabaseSync<T : MediaItem>(private val image: Boolean) {
        fun sync(items: List<T>): List<T> {
            // Stores each item as given and returns the same list.
            items.forEach { save(it) }
            return items
        }

        /**
         * Stores the current shown cache, which holds no private or recycled items.
         */
        fun refresh() {
            (if (image) imageCache else videoCache).forEach { save(it) }
        }
    }

    /** The cached items (and the given ones) whose file is gone from the disk. */
    class MediaExistQuery<T : MediaItem>(private val cache: () -> List<T>) {
        /**
         * Checks the cache as read at call time plus the given items; an item with no path counts
         * as gone, and an item both cached and given appears twice.
         */
        fun query(items: List<T>): List<T> =
            (cache() + items).filter { item -> item.filePath?.let { !File(it).exists() } ?: true }
    }

    companion object {
        /** Album type of a plain folder. */
        const val FOLDER_ALBUM = 18
    }
}
