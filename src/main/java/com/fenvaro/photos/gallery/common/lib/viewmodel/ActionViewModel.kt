/*
 * Loads media for one content Uri through GalleryRepository on viewModelScope and publishes the
 * resulting pair to a LiveData that observers get from getActionViewList. Each call starts a new
 * load and overwrites the value posted before.
 */
package com.fenvaro.photos.gallery.common.lib.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import kotlinx.coroutines.launch

class ActionViewModel(application: Application) : AndroidViewModel(application) {
    private val actionViewList: MutableLiveData<Pair<Int, List<MediaItem>>> = MutableLiveData()

    fun getActionViewList(): MutableLiveData<Pair<Int, List<MediaItem>>> = actionViewList

    fun provideActionViewList(uri: Uri, mimeType: String?) {
        viewModelScope.launch {
            // The assignment runs on viewModelScope's main dispatcher, and a null mimeType reaches
            // the repository as an empty string.
            actionViewList.value = GalleryRepository.create(getApplication()).loadUriPage(
                uri,
                mimeType.orEmpty()
            )
        }
    }
}
