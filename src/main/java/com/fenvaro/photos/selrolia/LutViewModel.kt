package com.fenvaro.photos.selrolia

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.room.InvalidationTracker

/**
 * The LUT groups of the database, each with its filters; reloaded whenever either table changes.
 */
abstract class LutViewModel(application: Application) : AndroidViewModel(application) {

    protected abstract fun provideLutFilterDao(): LutFilterDao

    protected abstract fun provideInvalidationTracker(): InvalidationTracker

    val lutGroups: LiveData<List<LutFilterGroup>> by lazy {
        provideInvalidationTracker().createLiveData(
            arrayOf("lut_filter_groups", "lut_filters"), false
        ) { loadGroups() }
    }

    private fun loadGroups(): List<LutFilterGroup> {
        val dao = provideLutFilterDao()
        return dao.getAllGroups().onEach { group ->
            // A filter's files (its table, its icon) lie in its group's folder.
            group.setChildren(dao.getFiltersByGroupId(group.id).onEach { it.setGroupName(group.name) })
        }
    }
}
