/*
 * Room database giving access to the AdornDao and the LutFilterDao.
 */
package com.fenvaro.camera.fa.data

import androidx.room.RoomDatabase
import com.fenvaro.photos.selrolia.LutFilterDao

abstract class FaCameraDatabase : RoomDatabase() {
    abstract fun adornDao(): AdornDao

    abstract fun selroLiaDao(): LutFilterDao
}
