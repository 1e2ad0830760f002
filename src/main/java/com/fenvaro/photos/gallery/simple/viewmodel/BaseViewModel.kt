/*
 * Turns repository sync callbacks into LoadState updates on a LiveData, and offers cache-clearing
 * and full-refresh actions. Subclasses receive the single ProgressListener through
 * getProgressListener. Its callbacks post through a private main-thread scope that onCleared
 * cancels, so posts still pending after clearing are dropped.
 */
package com.fenvaro.photos.gallery.simple.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.data.SyncCallback
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import state.LoadState

open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    private val progressLiveData: MutableLiveData<LoadState> = MutableLiveData()

    /**
     * This scope is cancelled in onCleared when the ViewModel is cleared.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    override fun onCleared() {
        super.onCleared()
        // This scope is not viewModelScope, so nothing else cancels it.
        scope.cancel()
    }

    /**
     * There is one listener per view model, so its latest LoadState carries over from one
     * operation to the next.
     */
    private val progressListener: SyncCallback = ProgressListener()

    fun resetProgress() {
        // Assigns value directly, so it must be called on the main thread.
        val result = LoadState(0)
        progressLiveData.value = result
    }

    fun getProgressData(): MutableLiveData<LoadState> {
        return progressLiveData
    }

    protected fun getProgressListener(): SyncCallback {
        return progressListener
    }

    /**
     * Each onProgress creates a fresh LoadState. onError and onComplete modify the latest one (at
     * 0 when no onProgress came first).
     */
    inner class ProgressListener : SyncCallback {

        private var progressData = LoadState(0)

        override fun onProgress(progress: Int) {
            progressData = LoadState(progress)
            progressData.setLoading(true)
            postProgress()
        }

        override fun onError(errorCode: Int) {
            progressData.setErrorCode(errorCode)
            progressData.setLoading(false)
            progressData.setSuccess(false)
            postProgress()
        }

        override fun onComplete() {
            progressData.setSuccess(true)
            progressData.setLoading(false)
            postProgress()
        }

        private fun postProgress() {
            // Moving onto the main dispatcher lets callbacks that arrive on any thread set value;
            // the lambda reads progressData when it runs, not when it is launched.
            scope.launch {
                getProgressData().value = progressData
            }
        }
    }

    fun onReloadAll() {
        viewModelScope.launch {
            val galleryRepository: GalleryRepository = GalleryRepository.get(getApplication())
            // Runs on viewModelScope rather than the private scope; both end when the view model
            // is cleared.
            galleryRepository.clearCache()
        }
    }

    fun syncData() {
        viewModelScope.launch {
            val galleryRepository: GalleryRepository = GalleryRepository.get(getApplication())
            galleryRepository.refreshAll()
        }
    }
}
