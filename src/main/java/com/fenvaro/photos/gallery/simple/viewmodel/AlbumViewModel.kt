/*
 * Loads an album's media into a LiveData and deletes media permanently, both through
 * GalleryRepository inside coroutines launched on viewModelScope, which is cancelled when the view
 * model is cleared.
 */
package com.fenvaro.photos.gallery.simple.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import kotlinx.coroutines.launch

class AlbumViewModel(application: Application) : BaseViewModel(application) {

    private val albumChildrenLiveData = MutableLiveData<List<MediaItem>>()

    /**
     * 加载专辑内容
     */
    fun getAlbumChildrenListByPath(albumPath: String, mediaType: Int, fileSourceType: Int) {
        // viewModelScope runs on the main dispatcher, so the result can be assigned to value
        // directly.
        viewModelScope.launch {
            val galleryRepository: GalleryRepository =
                GalleryRepository.create(getApplication())
            val liveData = getAlbumChildren()
            liveData.value =
                galleryRepository.searchItems(
                    albumPath,
                    mediaType,
                    fileSourceType
                )
        }
    }

    /**
     * 永久删除
     */
    fun deleteMediaForever(mUpdatedMediaItems: List<MediaItem>,listener:SyncCallback?) {
        viewModelScope.launch {
            val galleryRepository: GalleryRepository =
                GalleryRepository.create(getApplication())
            // A null listener falls back to the shared progress listener, so deletion progress
            // reaches getProgressData.
            galleryRepository.deleteMediaItems(mUpdatedMediaItems, listener ?: getProgressListener())
        }
    }


    /**
     * Returns the mutable holder itself, so callers can both observe it and write to it.
     */
    fun getAlbumChildren(): MutableLiveData<List<MediaItem>> = albumChildrenLiveData

}
