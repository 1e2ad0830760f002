/*
 * Loads albums from GalleryRepository inside viewModelScope and publishes them through albums. The
 * two refresh methods differ only in the first number passed to getAlbumsBySort.
 */
package com.fenvaro.photos.gallery.viewmodel

import album.AlbumData
import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import kotlinx.coroutines.launch
import sort.SortManager

class LibViewModel(application: Application) : GalleryViewModel(application) {
    val albums = MutableLiveData<AlbumData>()

    fun refreshCameraAlbum() {
        viewModelScope.launch() {
            GalleryRepository.create(getApplication()).apply {
                // When the repository reports isLoaded, nothing is posted and albums keeps its
                // earlier value.
                if (isLoaded) return@launch
                getAlbumsBySort(8, 1, SortManager()).let {
                    AlbumData(albumList = it).apply {
                        fillAlbumData(it, this)
                        // viewModelScope runs on the main dispatcher, so setting value directly is
                        // allowed here.
                        albums.value = this
                    }
                }
            }
        }
    }

    fun refreshFileManagerAlbum() {
        viewModelScope.launch() {
            GalleryRepository.create(getApplication()).apply {
                if (isLoaded) return@launch
                getAlbumsBySort(16, 1, SortManager()).let {
                    AlbumData(albumList = it).apply {
                        fillAlbumData(it, this)
                        albums.value = this
                    }
                }
            }
        }
    }
}
