/*
 * Acts as the app's MediaRepository. It opens the Room database cgallery-db, hands that database's
 * DAO to the shared data source from GalleryRepositoryHolder, and forwards nearly every call to
 * that source. Suspend calls switch to Dispatchers.IO around the forwarded call, while most
 * non-suspend calls run directly on the caller's thread. The companion keeps a single instance:
 * get and create build it lazily under the class lock, and release closes the data source and
 * database and clears both this instance and the holder, so the next create starts over. Memory
 * cache changes reported by the data source reach the rest of the app as a MemoryUpdatedEvent on
 * the default EventBus.
 */
package com.fenvaro.photos.gallery.simple.data

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.fenvaro.photos.gallery.data.AbstractDataSource
import com.fenvaro.photos.gallery.data.DataSourceListener
import com.fenvaro.photos.gallery.data.MediaRepository
import com.fenvaro.photos.gallery.data.MediaSaveCallback
import com.fenvaro.photos.gallery.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.SearchResult
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.settings.HomeSettings
import event.MemoryUpdatedEvent
import org.greenrobot.eventbus.EventBus
import sort.SortManager
import app.gallery.util.GalleryIoScope
import app.gallery.util.GridSizeCalculator
import app.gallery.util.LogUtils
import app.gallery.util.StoragePaths
import util2.FileUtils2

class GalleryRepository private constructor(
    applicationContext: Context,
) : MediaRepository {

    /**
     * Bridges the data source's listener callback to EventBus, so any subscriber to
     * MemoryUpdatedEvent learns when the in-memory cache changes. One is created per repository
     * and passed to the holder, which uses it only if it builds a new data source.
     */
    class GalleryUpdateListener : DataSourceListener {
        override fun onMemoryCacheUpdated() {
            // Memory updated
            EventBus.getDefault().post(MemoryUpdatedEvent())
        }
    }

    companion object {
        /**
         * Room runs each migration in turn for a database file older than the version
         * AppMediaDatabase declares, so a version 1 file passes through all five steps here.
         * Afterwards Room checks the resulting tables against the entities and refuses to open on
         * a mismatch, so each CREATE TABLE column list must match its entity exactly. This step
         * gives clickTimes NOT NULL DEFAULT 0 so that rows already in the main tables stay valid.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN address TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN admin TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN locality TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN thoroughfare TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN countryName TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN clickTimes INTEGER NOT NULL DEFAULT 0")

                database.execSQL("ALTER TABLE VideoItem ADD COLUMN address TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN admin TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN locality TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN thoroughfare TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN countryName TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN clickTimes INTEGER NOT NULL DEFAULT 0")

                // The Featured tables start with featuredYear but no label. Later steps add label
                // and the date-part columns to them with ALTER.
                database.execSQL("CREATE TABLE IF NOT EXISTS 'FeaturedImageItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'orientation' INTEGER NOT NULL,'featuredYear' TEXT)")
                database.execSQL("CREATE TABLE IF NOT EXISTS 'FeaturedVideoItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'duration' INTEGER NOT NULL,'resolution' TEXT,'featuredYear' TEXT)")

                // 数据库升级后，强制刷新所有数据
                instance?.let {
                    // This runs only if a repository instance is already stored when Room applies
                    // the migration. Otherwise no refresh flag is set at this point.
                    HomeSettings.getInstance(it.context)
                        .setNeedRefresh(true)
                }
            }
        }

        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Adds a nullable label column to all four tables that exist at version 2.
                // Existing rows read NULL for it.
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN label TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN label TEXT")
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN label TEXT")
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN label TEXT")
            }
        }

        private val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The Cache tables are created already carrying label, which the other tables
                // gained in the previous step. Unlike the Featured tables, they have no
                // featuredYear column.
                database.execSQL("CREATE TABLE IF NOT EXISTS 'CacheImageItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'orientation' INTEGER NOT NULL,'label' TEXT)")
                database.execSQL("CREATE TABLE IF NOT EXISTS 'CacheVideoItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'duration' INTEGER NOT NULL,'resolution' TEXT,'label' TEXT)")
            }
        }

        private val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Adds the same four nullable date-part text columns to each of the six media
                // tables. Existing rows read NULL until something fills them.
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN mediaYear TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN mediaMonth TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN mediaDay TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN mediaTimelineMonth TEXT")

                database.execSQL("ALTER TABLE VideoItem ADD COLUMN mediaYear TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN mediaMonth TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN mediaDay TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN mediaTimelineMonth TEXT")

                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN mediaYear TEXT")
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN mediaMonth TEXT")
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN mediaDay TEXT")
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN mediaTimelineMonth TEXT")

                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN mediaYear TEXT")
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN mediaMonth TEXT")
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN mediaDay TEXT")
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN mediaTimelineMonth TEXT")

                database.execSQL("ALTER TABLE CacheImageItem ADD COLUMN mediaYear TEXT")
                database.execSQL("ALTER TABLE CacheImageItem ADD COLUMN mediaMonth TEXT")
                database.execSQL("ALTER TABLE CacheImageItem ADD COLUMN mediaDay TEXT")
                database.execSQL("ALTER TABLE CacheImageItem ADD COLUMN mediaTimelineMonth TEXT")

                database.execSQL("ALTER TABLE CacheVideoItem ADD COLUMN mediaYear TEXT")
                database.execSQL("ALTER TABLE CacheVideoItem ADD COLUMN mediaMonth TEXT")
                database.execSQL("ALTER TABLE CacheVideoItem ADD COLUMN mediaDay TEXT")
                database.execSQL("ALTER TABLE CacheVideoItem ADD COLUMN mediaTimelineMonth TEXT")
            }
        }

        private val MIGRATION_5_6: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // bucket_id is the primary key, so TopAlbum holds at most one row per bucket.
                database.execSQL("CREATE TABLE IF NOT EXISTS 'TopAlbum' ('bucket_id' INTEGER PRIMARY KEY NOT NULL DEFAULT 0,'_data' TEXT,'add_time' INTEGER NOT NULL DEFAULT 0)")
            }
        }

        @SuppressLint("StaticFieldLeak")
        private var instance: GalleryRepository? = null

        /**
         * The first check skips the lock once an instance exists. The second block reads the field
         * again under the lock and builds a new repository only if it is null at that point, for
         * example when release ran on another thread between the two blocks. This way the caller
         * never receives null.
         */
        suspend fun get(applicationContext: Context): GalleryRepository =
            withContext(Dispatchers.IO) {
                if (instance == null) {
                    synchronized(GalleryRepository::class.java) {
                        if (instance == null) {
                            instance = GalleryRepository(applicationContext)
                        }
                    }
                }
                synchronized(GalleryRepository::class.java) {
                    instance ?: GalleryRepository(applicationContext).also { instance = it }
                }
            }

        /**
         * Closes the database and forgets the repository; the next create builds a new one over
         * the same database file.
         */
        fun release(): Unit = synchronized(GalleryRepository::class.java) {
            // The data source is released and the database closed before the field is cleared, all
            // under the same lock that get and create use for building. So no new repository can
            // be stored while the old database is still open.
            instance?.let {
                // Code still holding the old reference can call isReleased to learn that its
                // database is closed.
                it.released = true
                (it.dataSource as? AbstractDataSource)?.release()
                it.database.close()
            }
            instance = null
            // The holder must be cleared as well. getOrCreate returns an existing holder
            // unchanged, so without this the next repository would get the old data source, built
            // on this closed database's DAO.
            GalleryRepositoryHolder.release()
        }

        /**
         * Performs the same locked lookup as the second half of get. The constructor runs on
         * Dispatchers.IO, so a caller on the main thread only suspends while the repository and
         * its database builder are set up.
         */
        suspend fun create(applicationContext: Context): GalleryRepository {
            return withContext(Dispatchers.IO) {
                synchronized(GalleryRepository::class.java) {
                    instance ?: GalleryRepository(applicationContext).also { instance = it }
                }
            }
        }
    }

    /**
     * Set only by release and never cleared, because a released repository is not reused.
     */
    private var released = false

    fun isReleased(): Boolean = released

    /**
     * Read by MIGRATION_1_2 through the stored instance.
     */
    private val context: Context = applicationContext
    private val contentResolver: ContentResolver = applicationContext.contentResolver
    /**
     * Each schema version step needs a Migration registered here. If there is no path from the
     * installed version, Room throws on open instead of upgrading.
     */
    private val database = Room.databaseBuilder(
        applicationContext,
        AppMediaDatabase::class.java, "cgallery-db"
    ).addMigrations(MIGRATION_1_2)
        .addMigrations(MIGRATION_2_3)
        .addMigrations(MIGRATION_3_4)
        .addMigrations(MIGRATION_4_5)
        .addMigrations(MIGRATION_5_6)
        .build()
    /**
     * Must stay after database and before dataSource. Kotlin runs property initializers top to
     * bottom, and dataSource reads this DAO.
     */
    private val cacheDao = database.mediaDao()
    private val dataSourceListener: DataSourceListener = GalleryUpdateListener()
    /**
     * getOrCreate keeps the first holder it builds, so this repository's DAO and listener are used
     * only when no holder exists yet. release clears the holder so that this holds for the next
     * instance.
     */
    private val dataSource: MediaRepository =
        GalleryRepositoryHolder.getOrCreate(
            applicationContext,
            contentResolver,
            cacheDao,
            dataSourceListener
        ).repository

    init {
        // Runs after all the property initializers above, so the database builder and data source
        // already exist when the grid calculator is set up.
        GridSizeCalculator.init(applicationContext)
    }

    override suspend fun deleteItem(mediaItem: MediaItem) {
        // The parent path is compared by exact string equality. An item directly inside
        // StoragePaths.screenshotsDir is skipped without error and the call simply returns. A file
        // in a subfolder of that directory has a different parent, so it is still deleted.
        if (FileUtils2.getParentPath(mediaItem.path) != StoragePaths.screenshotsDir) {
            withContext(Dispatchers.IO) {
                dataSource.deleteItem(mediaItem)
            }
        }
    }

    override suspend fun deleteMediaItems(
        mUpdatedMediaItems: List<MediaItem>,
        onProgressUpdateListener: SyncCallback
    ) {
        // Like the other suspend wrappers, this switches to Dispatchers.IO only for the forwarded
        // call and resumes the caller on its own dispatcher afterwards. The progress callback is
        // handed to the data source unchanged.
        withContext(Dispatchers.IO) {
            dataSource.deleteMediaItems(mUpdatedMediaItems, onProgressUpdateListener)
        }
    }

    override suspend fun updateItemInfo(
        mediaItem: MediaItem,
        savePath: String,
        callback: MediaSaveCallback
    ) {
        withContext(Dispatchers.IO) {
            dataSource.updateItemInfo(mediaItem, savePath, callback)
        }
    }

    override suspend fun loadUriPage(
        uri: Uri,
        mimeType: String
    ): Pair<Int, List<MediaItem>> =
        withContext(Dispatchers.IO) {
            // The data source's pair is returned as the same object. This wrapper adds no counting
            // or paging of its own.
            dataSource.loadUriPage(uri, mimeType)
        }

    override suspend fun restoreItems(
        mUpdatedMediaItems: List<MediaItem>,
        onProgressUpdateListener: SyncCallback
    ) {
        withContext(Dispatchers.IO) {
            dataSource.restoreItems(mUpdatedMediaItems, onProgressUpdateListener)
        }
    }

    override suspend fun getItemsByType(mediaType: Int): List<MediaItem> =
        withContext(Dispatchers.IO) {
            dataSource.getItemsByType(mediaType)
        }

    override suspend fun refreshAll() {
        withContext(Dispatchers.IO) {
            dataSource.refreshAll()
        }
    }

    override suspend fun getAlbumItems(albumItem: AlbumItem): List<MediaItem> =
        withContext(Dispatchers.IO) {
            dataSource.getAlbumItems(albumItem)
        }

    override fun clearCache() {
        // super runs the interface's default body first. The data source's cache is then cleared
        // in a coroutine on GalleryIoScope, so this returns before that work finishes and callers
        // have no way to wait for it.
        super.clearCache()
        GalleryIoScope().launch {
            dataSource.clearCache()
        }
    }

    override suspend fun getAlbumItemsByType(
        albumItem: AlbumItem,
        mediaType: Int
    ): List<MediaItem> =
        withContext(Dispatchers.IO) {
            dataSource.getAlbumItemsByType(albumItem, mediaType)
        }

    override suspend fun setItemsFavorite(
        mUpdatedMediaItems: List<MediaItem>,
        isAddFavorite: Boolean,
        onProgressUpdateListener: SyncCallback
    ) {
        withContext(Dispatchers.IO) {
            dataSource.setItemsFavorite(mUpdatedMediaItems, isAddFavorite, onProgressUpdateListener)
        }
    }

    override fun removeItemsFromCache(mediaItems: List<MediaItem>) {
        // Not a suspend call: it is forwarded on the caller's thread with no dispatcher switch.
        // invalidateItems, replaceItems and notifyItemsChanged below work the same way.
        dataSource.removeItemsFromCache(mediaItems)
    }

    override suspend fun updateItemPath(
        mediaItem: MediaItem,
        label: String
    ) {
        withContext(Dispatchers.IO) {
            dataSource.updateItemPath(mediaItem, label)
        }
    }

    override suspend fun duplicateItem(
        mediaItem: MediaItem,
        newName: String,
        newPath: String
    ): MediaItem? {
        // A null from the data source is passed straight through, so callers must handle the case
        // where no copy was produced.
        return withContext(Dispatchers.IO) {
            dataSource.duplicateItem(mediaItem, newName, newPath)
        }
    }

    override suspend fun getFolderInfos(searchText: String): List<SearchResult> {
        return withContext(Dispatchers.IO) {
            dataSource.getFolderInfos(searchText)
        }
    }

    override suspend fun getItemByUri(uri: Uri): MediaItem? =
        withContext(Dispatchers.IO) {
            // Returns null whenever the data source finds no item for the uri. The wrapper adds no
            // lookup of its own.
            dataSource.getItemByUri(uri)
        }

    override suspend fun getTimeLocations(): List<TimeLocationItem> =
        withContext(Dispatchers.IO) {
            dataSource.getTimeLocations()
        }

    override suspend fun moveItemsToAlbum(
        newAlbumName: String,
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: SyncCallback
    ) {
        withContext(Dispatchers.IO) {
            // The caller's mutable list is passed by reference, not copied here.
            dataSource.moveItemsToAlbum(newAlbumName, mediaItems, onProgressUpdateListener)
        }
    }

    override fun invalidateVideoItems(list: List<VideoItem>) {
        // Runs only the interface's default body. Unlike the other members, this call is not
        // forwarded to the data source.
        super.invalidateVideoItems(list)
    }

    override suspend fun getAlbumsBySort(
        albumMode: Int,
        mediaType: Int,
        sortManager: SortManager
    ): List<AlbumItem> =
        withContext(Dispatchers.IO) {
            dataSource.getAlbumsBySort(albumMode, mediaType, sortManager)
        }

    override suspend fun groupItemsByDate(
        newAlbumName: String,
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: SyncCallback
    ): MutableList<MutableList<MediaItem>> =
        withContext(Dispatchers.IO) {
            // The nested lists come back exactly as the data source builds them. The wrapper
            // neither copies nor regroups them.
            dataSource.groupItemsByDate(newAlbumName, mediaItems, onProgressUpdateListener)
        }

    override suspend fun insertItems(mediaItems: List<MediaItem>) {
        withContext(Dispatchers.IO) {
            dataSource.insertItems(mediaItems)
        }
    }

    override suspend fun cacheItems(
        mUpdatedMediaItems: List<MediaItem>,
        onProgressUpdateListener: SyncCallback
    ) {
        withContext(Dispatchers.IO) {
            dataSource.cacheItems(mUpdatedMediaItems, onProgressUpdateListener)
        }
    }

    override suspend fun deleteAlbum(albumItem: AlbumItem) {
        withContext(Dispatchers.IO) {
            dataSource.deleteAlbum(albumItem)
        }
    }

    override fun invalidateItems(mediaItems: List<MediaItem>) {
        dataSource.invalidateItems(mediaItems)
    }

    override suspend fun getItemsByCount(mediaType: Int): List<MediaItem> =
        withContext(Dispatchers.IO) {
            dataSource.getItemsByCount(mediaType)
        }

    override suspend fun renameAlbum(
        albumItem: AlbumItem,
        newAlbumName: String,
        onProgressUpdateListener: SyncCallback
    ) {
        withContext(Dispatchers.IO) {
            dataSource.renameAlbum(albumItem, newAlbumName, onProgressUpdateListener)
        }
    }

    override suspend fun groupAlbumItems(
        target: AlbumItem,
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: SyncCallback
    ): MutableList<MutableList<MediaItem>> =
        withContext(Dispatchers.IO) {
            dataSource.groupAlbumItems(target, mediaItems, onProgressUpdateListener)
        }

    override suspend fun refreshFolder(item: SearchResult): SearchResult {
        return withContext(Dispatchers.IO) {
            dataSource.refreshFolder(item)
        }
    }

    override fun replaceItems(
        removeItems: List<MediaItem>,
        addItems: List<MediaItem>
    ) {
        // Both lists reach the data source in one call, so the order of removal and addition is
        // decided there.
        dataSource.replaceItems(removeItems, addItems)
    }

    override suspend fun loadTimeLocations(): List<TimeLocationItem> =
        withContext(Dispatchers.IO) {
            dataSource.loadTimeLocations()
        }

    override suspend fun getCategoryPage(
        timeLineType: Int,
        mediaType: Int
    ): List<GalleryItem> =
        withContext(Dispatchers.IO) {
            dataSource.getCategoryPage(timeLineType, mediaType)
        }

    override fun notifyItemsChanged(mediaList: List<MediaItem>) {
        dataSource.notifyItemsChanged(mediaList)
    }

    override suspend fun getMediaByType(mediaType: Int): List<MediaItem> =
        withContext(Dispatchers.IO) {
            dataSource.getMediaByType(mediaType)
        }

    override suspend fun getAlbums(mediaType: Int): List<AlbumItem> =
        withContext(Dispatchers.IO) {
            dataSource.getAlbums(mediaType)
        }

    override suspend fun getFolderByPath(searchText: String): SearchResult? {
        return withContext(Dispatchers.IO) {
            // A null result from the data source is passed through unchanged.
            dataSource.getFolderByPath(searchText)
        }
    }

    override suspend fun filterItems(
        mediaItems: List<MediaItem>,
        onProgressUpdateListener: SyncCallback
    ): MutableList<MediaItem> =
        withContext(Dispatchers.IO) {
            dataSource.filterItems(mediaItems, onProgressUpdateListener)
        }

    override val isLoaded: Boolean
        get() {
            // Every read writes a debug log line. The logged "preloading" value is the same flag
            // that is returned.
            val preloading = dataSource.isLoaded
            LogUtils.logDebug("DataSourceSync", "dataPreloading: $preloading")
            return preloading
        }

    override suspend fun flushItems(mediaList: List<MediaItem>) {
        withContext(Dispatchers.IO) {
            dataSource.flushItems(mediaList)
        }
    }

    override suspend fun searchItems(
        albumPath: String,
        mediaType: Int,
        fileSourceType: Int
    ): List<MediaItem> =
        withContext(Dispatchers.IO) {
            dataSource.searchItems(albumPath, mediaType, fileSourceType)
        }

    override suspend fun queryUriWithTotal(
        uri: Uri,
        albumPath: String
    ): Pair<Int, List<MediaItem>> =
        withContext(Dispatchers.IO) {
            dataSource.queryUriWithTotal(uri, albumPath)
        }

    override suspend fun sortItems(
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: SyncCallback
    ): MutableList<MediaItem> =
        withContext(Dispatchers.IO) {
            dataSource.sortItems(mediaItems, onProgressUpdateListener)
        }

    override suspend fun hideItems(mediaItems: List<MediaItem>) {
        withContext(Dispatchers.IO) {
            dataSource.hideItems(mediaItems)
        }
    }

    override suspend fun addItemsToAlbum(
        target: AlbumItem,
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: SyncCallback
    ) {
        withContext(Dispatchers.IO) {
            dataSource.addItemsToAlbum(target, mediaItems, onProgressUpdateListener)
        }
    }

    override suspend fun getTimeLocation(item: TimeLocationItem): TimeLocationItem? =
        withContext(Dispatchers.IO) {
            // Passes through the data source's null when it has no match for the given item.
            dataSource.getTimeLocation(item)
        }

    override suspend fun getItemsByKind(mediaType: Int): List<MediaItem> =
        withContext(Dispatchers.IO) {
            dataSource.getItemsByKind(mediaType)
        }
}
