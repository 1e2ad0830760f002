package com.fenvaro.photos.gallery.simple.data

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.fenvaro.photos.gallery.data.DataSourceListener
import com.fenvaro.photos.gallery.data.MediaRepository
import com.fenvaro.photos.gallery.data.MediaSaveCallback
import com.fenvaro.photos.gallery.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import search.SearchResult
import settings.HomeSettings
import sort.SortManager
import app.gallery.util.GalleryIoScope
import app.gallery.util.GridSizeCalculator
import app.gallery.util.LogUtils
import app.gallery.util.StoragePaths
import util2.FileUtils2

/**
 * Single process-wide MediaRepository that forwards to dataSource. Suspending calls are moved to
 * Dispatchers.IO so they can be called from the main thread. The non-suspending ones run on the
 * caller's thread.
 */
class GalleryRepository private constructor(
    applicationContext: Context,
) : MediaRepository {

    companion object {
        /**
         * After migrating, Room checks every table against its entity, so each column added or
         * created here must match the entity's name, type and nullability. A mismatch makes
         * opening the database throw.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN address TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN admin TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN locality TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN thoroughfare TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN countryName TEXT")
                // SQLite rejects ADD COLUMN ... NOT NULL without a DEFAULT. Existing rows receive
                // 0 here.
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN clickTimes INTEGER NOT NULL DEFAULT 0")

                database.execSQL("ALTER TABLE VideoItem ADD COLUMN address TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN admin TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN locality TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN thoroughfare TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN countryName TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN clickTimes INTEGER NOT NULL DEFAULT 0")

                // The featured tables start without label, which 2→3 adds, and without the media
                // date columns, which 4→5 adds. Adding those columns here would make the later
                // ALTER statements fail with a duplicate column on upgrades that pass through this
                // step.
                database.execSQL("CREATE TABLE IF NOT EXISTS 'FeaturedImageItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'orientation' INTEGER NOT NULL,'featuredYear' TEXT)")
                database.execSQL("CREATE TABLE IF NOT EXISTS 'FeaturedVideoItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'duration' INTEGER NOT NULL,'resolution' TEXT,'featuredYear' TEXT)")

                // 数据库升级后，强制刷新所有数据
                instance?.let {
                    // Only the 1→2 upgrade sets this flag. Rows kept by later upgrades hold null
                    // in the columns those upgrades add.
                    HomeSettings.getSettings(it.context)
                        .setNeedRefresh(true)
                }
            }
        }

        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN label TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN label TEXT")
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN label TEXT")
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN label TEXT")
            }
        }

        private val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The cache tables already include label but not the media date columns, because
                // 4→5 adds those to all six tables. Unlike the featured tables, they have no
                // featuredYear.
                database.execSQL("CREATE TABLE IF NOT EXISTS 'CacheImageItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'orientation' INTEGER NOT NULL,'label' TEXT)")
                database.execSQL("CREATE TABLE IF NOT EXISTS 'CacheVideoItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'duration' INTEGER NOT NULL,'resolution' TEXT,'label' TEXT)")
            }
        }

        private val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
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

        /**
         * The stored context is the one given to create. It must be an application context so that
         * this static reference does not keep an Activity alive.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: GalleryRepository? = null

        @Synchronized
        suspend fun create(applicationContext: Context): GalleryRepository {
            return withContext(Dispatchers.IO) {
                // The first call builds the repository on the IO dispatcher, so create may be
                // called from the main thread. Later calls return the stored instance, and any new
                // applicationContext passed to them is ignored.
                instance ?: GalleryRepository(applicationContext).also { instance = it }
            }
        }
    }

    private val context: Context = applicationContext
    private val contentResolver: ContentResolver = applicationContext.contentResolver
    /**
     * Room applies these migrations one after another, for example 2→3→4→5→6 for a version 2 file.
     * No destructive fallback is set, so a stored version with no chain to the declared version
     * fails on open. Each new schema version needs a new migration added here.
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
    private val cacheDao = database.mediaDao()
    private val dataSourceListener: DataSourceListener = GalleryUpdateListener()
    /**
     * All work is forwarded here. The Room DAO serves as its cache, and the listener receives its
     * update events.
     */
    private val dataSource: MediaRepository =
        GalleryRepositoryHolder.newBuilder(
            applicationContext,
            contentResolver,
            cacheDao,
            dataSourceListener
        ).build()

    /**
     * Kotlin runs property initializers and init blocks in the order they are written, so this
     * runs after the database and dataSource above are built.
     */
    init {
        GridSizeCalculator.init(applicationContext)
    }

    override suspend fun addMediaClickTimes(mediaItem: MediaItem) {
        // Items whose parent folder equals the screenshots directory are not counted. The two
        // paths are compared as exact strings.
        if (FileUtils2.getParentPath(mediaItem.getPath()) != StoragePaths.getScreenshotsDir()) {
            withContext(Dispatchers.IO) {
                dataSource.addMediaClickTimes(mediaItem)
            }
        }
    }

    override suspend fun deleteMediaForever(
        mUpdatedMediaItems: List<MediaItem>,
        onProgressUpdateListener: SyncCallback
    ) {
        withContext(Dispatchers.IO) {
            dataSource.deleteMediaForever(mUpdatedMediaItems, onProgressUpdateListener)
        }
    }

    override suspend fun saveCacheFileToGallery(
        mediaItem: MediaItem,
        savePath: String,
        callback: MediaSaveCallback
    ) {
        withContext(Dispatchers.IO) {
            dataSource.saveCacheFileToGallery(mediaItem, savePath, callback)
        }
    }

    override suspend fun provideActionViewList(
        uri: Uri,
        mimeType: String
    ): Pair<Int, List<MediaItem>> =
        withContext(Dispatchers.IO) {
            dataSource.provideActionViewList(uri, mimeType)
        }

    override suspend fun moveMediaToTrash(
        mUpdatedMediaItems: List<MediaItem>,
        onProgressUpdateListener: SyncCallback
    ) {
        withContext(Dispatchers.IO) {
            dataSource.moveMediaToTrash(mUpdatedMediaItems, onProgressUpdateListener)
        }
    }

    override suspend fun providePrivateData(mediaType: Int): List<MediaItem> =
        withContext(Dispatchers.IO) {
            dataSource.providePrivateData(mediaType)
        }

    override suspend fun syncData() {
        withContext(Dispatchers.IO) {
            dataSource.syncData()
        }
    }

    override suspend fun provideAlbumDetailData(albumItem: AlbumItem): List<MediaItem> =
        withContext(Dispatchers.IO) {
            dataSource.provideAlbumDetailData(albumItem)
        }

    override fun onReloadAll() {
        // The interface default runs first, on the caller's thread.
        super.onReloadAll()
        // Launched in a new scope, not the caller's. The method returns before the reload
        // finishes, and cancelling the caller does not stop it.
        GalleryIoScope().launch {
            dataSource.onReloadAll()
        }
    }

    override suspend fun provideSelectAlbumChildren(
        albumItem: AlbumItem,
        mediaType: Int
    ): List<MediaItem> =
        withContext(Dispatchers.IO) {
            dataSource.provideSelectAlbumChildren(albumItem, mediaType)
        }

    override suspend fun add2Favorite(
        mUpdatedMediaItems: List<MediaItem>,
        isAddFavorite: Boolean,
        onProgressUpdateListener: SyncCallback
    ) {
        withContext(Dispatchers.IO) {
            dataSource.add2Favorite(mUpdatedMediaItems, isAddFavorite, onProgressUpdateListener)
        }
    }

    /**
     * Not dispatched. It runs on the calling thread.
     */
    override fun removeItemsFromCache(mediaItems: List<MediaItem>) {
        dataSource.removeItemsFromCache(mediaItems)
    }

    override suspend fun addLabel(
        mediaItem: MediaItem,
        label: String
    ) {
        withContext(Dispatchers.IO) {
            dataSource.addLabel(mediaItem, label)
        }
    }

    override suspend fun renameItem(
        mediaItem: MediaItem,
        newName: String,
        newPath: String
    ): MediaItem {
        return withContext(Dispatchers.IO) {
            dataSource.renameItem(mediaItem, newName, newPath)
        }
    }

    override suspend fun provideSearchData(searchText: String): List<SearchResult> {
        return withContext(Dispatchers.IO) {
            dataSource.provideSearchData(searchText)
        }
    }

    override suspend fun getMediaItemByUri(uri: Uri): MediaItem =
        withContext(Dispatchers.IO) {
            dataSource.getMediaItemByUri(uri)
        }

    override suspend fun provideLocalityData(): List<TimeLocationItem> =
        withContext(Dispatchers.IO) {
            dataSource.provideLocalityData()
        }

    override suspend fun copy2NewAlbum(
        newAlbumName: String,
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: SyncCallback
    ) {
        withContext(Dispatchers.IO) {
            dataSource.copy2NewAlbum(newAlbumName, mediaItems, onProgressUpdateListener)
        }
    }

    /**
     * Unlike the other overrides, this reaches only the MediaRepository default and does not call
     * dataSource.
     */
    override fun invalidateVideoItems(list: List<VideoItem>) {
        super.invalidateVideoItems(list)
    }

    override suspend fun provideAlbumData(
        albumMode: Int,
        mediaType: Int,
        sortManager: SortManager
    ): List<AlbumItem> =
        withContext(Dispatchers.IO) {
            dataSource.provideAlbumData(albumMode, mediaType, sortManager)
        }

    override suspend fun move2NewAlbum(
        newAlbumName: String,
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: SyncCallback
    ): MutableList<MutableList<MediaItem>> =
        withContext(Dispatchers.IO) {
            dataSource.move2NewAlbum(newAlbumName, mediaItems, onProgressUpdateListener)
        }

    override suspend fun confirmMoveMediaToPrivate(mediaItems: List<MediaItem>) {
        withContext(Dispatchers.IO) {
            dataSource.confirmMoveMediaToPrivate(mediaItems)
        }
    }

    override suspend fun recoverMediaFromTrash(
        mUpdatedMediaItems: List<MediaItem>,
        onProgressUpdateListener: SyncCallback
    ) {
        withContext(Dispatchers.IO) {
            dataSource.recoverMediaFromTrash(mUpdatedMediaItems, onProgressUpdateListener)
        }
    }

    override suspend fun markAlbumTop(albumItem: AlbumItem) {
        withContext(Dispatchers.IO) {
            dataSource.markAlbumTop(albumItem)
        }
    }

    /**
     * Not dispatched. It runs on the calling thread.
     */
    override fun invalidateItems(mediaItems: List<MediaItem>) {
        dataSource.invalidateItems(mediaItems)
    }

    override suspend fun provideRecycleBinData(mediaType: Int): List<MediaItem> =
        withContext(Dispatchers.IO) {
            dataSource.provideRecycleBinData(mediaType)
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

    override suspend fun move2ExistAlbum(
        target: AlbumItem,
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: SyncCallback
    ): MutableList<MutableList<MediaItem>> =
        withContext(Dispatchers.IO) {
            dataSource.move2ExistAlbum(target, mediaItems, onProgressUpdateListener)
        }

    override suspend fun getSearchResultDetail(item: SearchResult): SearchResult {
        return withContext(Dispatchers.IO) {
            dataSource.getSearchResultDetail(item)
        }
    }

    /**
     * Not dispatched. Both lists go to dataSource in a single call on the calling thread.
     */
    override fun replaceItems(
        removeItems: List<MediaItem>,
        addItems: List<MediaItem>
    ) {
        dataSource.replaceItems(removeItems, addItems)
    }

    override suspend fun provideTimeYearData(): List<TimeLocationItem> =
        withContext(Dispatchers.IO) {
            dataSource.provideTimeYearData()
        }

    override suspend fun provideTimeLineData(
        timeLineType: Int,
        mediaType: Int
    ): List<GalleryItem> =
        withContext(Dispatchers.IO) {
            dataSource.provideTimeLineData(timeLineType, mediaType)
        }

    /**
     * Not dispatched. It runs on the calling thread.
     */
    override fun notifyItemsChanged(mediaList: List<MediaItem>) {
        dataSource.notifyItemsChanged(mediaList)
    }

    override suspend fun provideSortedTimeLineData(mediaType: Int): List<MediaItem> =
        withContext(Dispatchers.IO) {
            dataSource.provideSortedTimeLineData(mediaType)
        }

    override suspend fun provideSelectAlbumData(mediaType: Int): List<AlbumItem> =
        withContext(Dispatchers.IO) {
            dataSource.provideSelectAlbumData(mediaType)
        }

    override suspend fun getSearchResultAllItem(searchText: String): SearchResult {
        return withContext(Dispatchers.IO) {
            dataSource.getSearchResultAllItem(searchText)
        }
    }

    override suspend fun restoreFromPrivateAlbum(
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: SyncCallback
    ): MutableList<MediaItem> =
        withContext(Dispatchers.IO) {
            dataSource.restoreFromPrivateAlbum(mediaItems, onProgressUpdateListener)
        }

    override fun isLoaded(): Boolean {
        // Every call writes a debug log line. The logged "preloading" value is the same flag that
        // is returned.
        val preloading = dataSource.isLoaded()
        LogUtils.logDebug("DataSourceSync", "dataPreloading: $preloading")
        return preloading
    }

    override suspend fun markMediaTrashed(mediaList: List<MediaItem>) {
        withContext(Dispatchers.IO) {
            dataSource.markMediaTrashed(mediaList)
        }
    }

    override suspend fun provideAlbumChildListByPath(
        albumPath: String,
        mediaType: Int,
        fileSourceType: Int
    ): List<MediaItem> =
        withContext(Dispatchers.IO) {
            dataSource.provideAlbumChildListByPath(albumPath, mediaType, fileSourceType)
        }

    override suspend fun provideCameraAlbumChildList(
        uri: Uri,
        albumPath: String
    ): Pair<Int, List<MediaItem>> =
        withContext(Dispatchers.IO) {
            dataSource.provideCameraAlbumChildList(uri, albumPath)
        }

    override suspend fun move2PrivateAlbum(
        mediaItems: List<MediaItem>,
        onProgressUpdateListener: SyncCallback
    ): MutableList<MediaItem> =
        withContext(Dispatchers.IO) {
            dataSource.move2PrivateAlbum(mediaItems, onProgressUpdateListener)
        }

    override suspend fun restoreTrashedFeatureItems(mediaItems: List<MediaItem>) {
        withContext(Dispatchers.IO) {
            dataSource.restoreTrashedFeatureItems(mediaItems)
        }
    }

    override suspend fun copy2ExistAlbum(
        target: AlbumItem,
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: SyncCallback
    ) {
        withContext(Dispatchers.IO) {
            dataSource.copy2ExistAlbum(target, mediaItems, onProgressUpdateListener)
        }
    }

    override suspend fun getTimeLocationDetail(item: TimeLocationItem): TimeLocationItem =
        withContext(Dispatchers.IO) {
            dataSource.getTimeLocationDetail(item)
        }

    override suspend fun provideFavoriteData(mediaType: Int): List<MediaItem> =
        withContext(Dispatchers.IO) {
            dataSource.provideFavoriteData(mediaType)
        }
}
