package com.fenvaro.camera.adorn.viewmodel

import android.app.Application
import androidx.room.InvalidationTracker
import com.fenvaro.camera.fa.data.faCameraDb
import com.fenvaro.photos.selrolia.LutFilterDao
import com.fenvaro.photos.selrolia.LutViewModel

/**
 * The DAO and the invalidation tracker both come from faCameraDb, so reported table changes
 * match the DAO's database.
 */
class BeautyLutViewModel(application: Application) : LutViewModel(application) {
    override fun provideLutFilterDao(): LutFilterDao {
        return getApplication<Application>().faCameraDb.selroLiaDao()
    }

    override fun provideInvalidationTracker(): InvalidationTracker {
        return getApplication<Application>().faCameraDb.invalidationTracker
    }

}
