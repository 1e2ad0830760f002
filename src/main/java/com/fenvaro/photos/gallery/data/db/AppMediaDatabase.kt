/*
 * Declares the Room database over seven entity tables: plain, featured and cached image and video
 * items, plus albums. All of them are read and written through the single MediaDataSource
 * accessor.
 */
package com.fenvaro.photos.gallery.data.db

import album.Album
import androidx.room.Database
import androidx.room.RoomDatabase
import app.database.MediaDataSource
import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import com.fenvaro.photos.gallery.data.bean.CacheVideoItem
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

/**
 * With exportSchema off no schema file is written, and any entity change needs the version, now 6,
 * raised.
 */
@Database(
    entities = [ImageItem::class, VideoItem::class, FeaturedImageItem::class,
        FeaturedVideoItem::class, CacheImageItem::class, CacheVideoItem::class, Album::class],
    version = 6,
    exportSchema = false
)
abstract class AppMediaDatabase : RoomDatabase() {
    abstract fun mediaDao(): MediaDataSource
}
