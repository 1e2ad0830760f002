package com.fenvaro.photos.gallery.simple.data

import android.content.Context
import com.fenvaro.photos.gallery.data.MemoryCacheUpdateListener
import event.MemoryUpdatedEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zh.c_2

class GalleryRepository private constructor(applicationContext: Context) {

    class GalleryUpdateListener : MemoryCacheUpdateListener {
        override fun onMemoryCacheUpdated() {
            // Memory updated
            c_2.c().l(MemoryUpdatedEvent())
        }
    }

    companion object {
        private var mInstance: GalleryRepository? = null

        /**
         * Runs on the IO dispatcher. Only the first applicationContext is used; later ones are
         * ignored.
         */
        suspend fun get(applicationContext: Context): GalleryRepository =
            withContext(Dispatchers.IO) {
                if (mInstance == null) {
                    synchronized(GalleryRepository::class.java) {
                        // Checked again under the lock so two coroutines that both passed the
                        // outer check create only one instance.
                        if (mInstance == null) {
                            mInstance = GalleryRepository(applicationContext)
                        }
                    }
                }
                mInstance!!
            }
    }
}
