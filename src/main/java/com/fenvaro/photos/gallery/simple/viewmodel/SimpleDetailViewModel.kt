/*
 * A ViewModel for a media detail screen that launches each gallery operation in viewModelScope and
 * builds a new GalleryRepository from the application for every call. Album contents reach the UI
 * through one LiveData holding an Int and list pair. Rename results return through a listener, and
 * saves and deletes pass callbacks to the repository. Apart from that LiveData, the calls share no
 * state and need no particular order.
 */
package com.fenvaro.photos.gallery.simple.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.gallery.listener.MediaItemListener
import com.fenvaro.photos.gallery.data.MediaSaveCallback
import com.fenvaro.photos.gallery.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import kotlinx.coroutines.launch

class SimpleDetailViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Only getAlbumChildrenListByPath writes this. The write runs on viewModelScope's main-thread
     * dispatcher, so setting value directly is allowed.
     */
    private val albumChildrenLiveData: MutableLiveData<Pair<Int, List<MediaItem>>> =
        MutableLiveData()

    fun getAlbumChildrenLiveData() = albumChildrenLiveData

    fun getAlbumChildrenListByPath(
        uri: Uri,
        albumPath: String?,
    ) {
        viewModelScope.launch {
            val dataRepository = GalleryRepository.create(getApplication())
            // A null albumPath is passed on as an empty string. The query's Int and list pair
            // replaces any earlier value.
            getAlbumChildrenLiveData().value = dataRepository.queryUriWithTotal(
                uri,
                albumPath.orEmpty()
            )
        }
    }

    fun markMediaTrashed(mediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            val dataRepository = GalleryRepository.create(getApplication())
            dataRepository.flushItems(mediaItems)
        }
    }

    fun deleteMediaForever(mUpdatedMediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            val dataRepository = GalleryRepository.create(getApplication())
            // The completion callback is empty, so the UI gets no signal when deletion finishes.
            dataRepository.deleteMediaItems(mUpdatedMediaItems, object : SyncCallback {
                override fun onComplete() {}
            })
        }
    }

    fun renameItem(
        item: MediaItem,
        newName: String,
        newPath: String,
        itemChangeListener: MediaItemListener,
    ) {
        viewModelScope.launch {
            val dataRepository = GalleryRepository.create(getApplication())
            val renamedItem = dataRepository.duplicateItem(item, newName, newPath)
            // If duplicateItem returns null, the listener is never called.
            renamedItem?.let {
                itemChangeListener.onItemChanged(it)
            }
        }
    }

    /**
     * 保存c媒体文件到相册
     */
    fun saveCacheFileToMediaStore(
        mediaItem: MediaItem,
        savePath: String?,
        saveCallback: MediaSaveCallback?,
    ) {
        viewModelScope.launch {
            val dataRepository = GalleryRepository.create(getApplication())
            // If savePath or saveCallback is null, nothing is saved and no callback fires.
            if (savePath != null && saveCallback != null) {
                dataRepository.updateItemInfo(mediaItem, savePath, saveCallback)
            }
        }
    }
}
