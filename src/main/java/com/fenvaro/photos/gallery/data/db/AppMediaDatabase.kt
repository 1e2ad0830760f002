package com.fenvaro.photos.gallery.data.db

import androidx.room.RoomDatabase
import app.database.MediaDataSource

/**
 * Exposes MediaDataSource, the only DAO this database declares.
 */
abstract class AppMediaDatabase : RoomDatabase() {
    abstract fun mediaDao(): MediaDataSource
}
