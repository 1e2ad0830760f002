/*
 * Keeps one process-wide DataSourceSync, built from the first context, resolver, DAO and listener
 * passed to getOrCreate. Later calls return that same holder and ignore their arguments until
 * release clears it. Both companion methods synchronize on the companion, so concurrent first
 * calls still create only one holder. GalleryRepository reads repository from here and calls
 * release when it closes its database.
 */
package com.fenvaro.photos.gallery.simple.data

import android.content.ContentResolver
import android.content.Context
import app.database.MediaDataSource
import com.fenvaro.photos.gallery.data.DataSourceSync
import com.fenvaro.photos.gallery.data.MediaRepository
import com.fenvaro.photos.gallery.data.MemoryCacheUpdateListener

class GalleryRepositoryHolder private constructor(
    applicationContext: Context,
    contentResolver: ContentResolver,
    mAppMediaDao: MediaDataSource,
    memoryCacheUpdateListener: MemoryCacheUpdateListener?
) {
    val repository: MediaRepository = DataSourceSync(
        applicationContext,
        contentResolver,
        mAppMediaDao,
        memoryCacheUpdateListener
    )

    companion object {
        private var instance: GalleryRepositoryHolder? = null
            private set

        @Synchronized
        fun getOrCreate(
            mApplicationContext: Context,
            mContentResolver: ContentResolver,
            mAppMediaDao: MediaDataSource,
            mMemoryCacheUpdateListener: MemoryCacheUpdateListener?
        ): GalleryRepositoryHolder {
            if (instance == null) {
                instance = GalleryRepositoryHolder(
                    mApplicationContext,
                    mContentResolver,
                    mAppMediaDao,
                    mMemoryCacheUpdateListener
                )
            }
            // The non-null assertion cannot fail here, because the field was assigned above under
            // the same lock.
            return instance!!
        }

        /** Forgets the holder, so the next getOrCreate builds a new data source. */
        @Synchronized
        fun release() {
            instance = null
        }

    }
}
