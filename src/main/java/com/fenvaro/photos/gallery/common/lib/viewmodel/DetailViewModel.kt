/*
 * Runs gallery media actions on a GalleryRepository from inside viewModelScope coroutines, so the
 * work is cancelled when the ViewModel is cleared. Each public method launches its own coroutine
 * and gets a repository from GalleryRepository.create with the application. Most methods skip the
 * work while isLoaded is true; markMediaTrashed, addToMemory, removeFromMemoryCache,
 * restoreTrashedFeatureItems, addMediaClickTimes and removeAndAddItems have no such check. Results
 * go back either through caller-supplied listeners or through mediaItemLiveData. Separate calls
 * are not ordered against each other, because every launch runs independently.
 */
package com.fenvaro.photos.gallery.common.lib.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import callback.ItemChangeCallback
import kotlinx.coroutines.launch
import app.gallery.listener.MediaItemListener

class DetailViewModel(application: Application) : AndroidViewModel(application) {

    /** Passed where a caller gave no progress listener. */
    private val noProgress = object : SyncCallback {
        override fun onComplete() {}
    }

    /**
     * Only getMediaItemByUri writes this, and only with a non-null item, so observers see nothing
     * until a lookup succeeds.
     */
    val mediaItemLiveData = MutableLiveData<MediaItem>()

    /**
     * Hands the whole list to cacheItems with no progress reporting.
     */
    fun restoreFromRecyclerBin(mUpdatedMediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            // Like the other guarded actions, this does nothing when the repository reports it is
            // loaded; the work runs only while isLoaded is false.
            if (repository.isLoaded) {
                return@launch
            }
            repository.cacheItems(mUpdatedMediaItems, noProgress)
        }
    }

    /**
     * Because listener defaults to null, callers that omit it fall back to noProgress.
     */
    fun add2Favorite(
        mUpdatedMediaItems: List<MediaItem>,
        isAddFavorite: Boolean,
        listener: SyncCallback? = null
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) {
                return@launch
            }
            repository.setItemsFavorite(mUpdatedMediaItems, isAddFavorite, listener ?: noProgress)
        }
    }

    /**
     * Runs flushItems on every call, since there is no isLoaded check here.
     */
    fun markMediaTrashed(mediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            repository.flushItems(mediaItems)
        }
    }

    /**
     * After the guard, the list goes to restoreItems.
     */
    fun moveMediaToTrash(mUpdatedMediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) {
                return@launch
            }
            repository.restoreItems(mUpdatedMediaItems, noProgress)
        }
    }

    /**
     * After the guard, the list goes to deleteMediaItems without progress reporting.
     */
    fun deleteMediaForever(mUpdatedMediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) {
                return@launch
            }
            repository.deleteMediaItems(mUpdatedMediaItems, noProgress)
        }
    }

    /**
     * Runs removeItemsFromCache with no isLoaded check.
     */
    fun addToMemory(mediaList: MutableList<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            repository.removeItemsFromCache(mediaList)
        }
    }

    /**
     * Leaves the LiveData unchanged when the uri is null, when the guard stops the work, or when
     * getItemByUri returns null; a found item is posted on the main dispatcher used by
     * viewModelScope.
     */
    fun getMediaItemByUri(uri: Uri?) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) {
                return@launch
            }
            uri?.let { repository.getItemByUri(it) }?.let {
                mediaItemLiveData.value = it
            }
        }
    }

    /**
     * The insert and the cache removal happen only while isLoaded is false.
     */
    fun confirmMoveMediaToPrivate(mediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) {
                return@launch
            }
            repository.insertItems(mediaItems)
            // This starts a separate coroutine only after insertItems returns, and it is not
            // awaited here. It has no isLoaded guard of its own.
            removeFromMemoryCache(mediaItems)
        }
    }

    /**
     * Public and also called by confirmMoveMediaToPrivate; it runs invalidateItems on every call.
     */
    fun removeFromMemoryCache(mediaList: MutableList<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            repository.invalidateItems(mediaList)
        }
    }

    /**
     * Passes the items to hideItems without a guard.
     */
    fun restoreTrashedFeatureItems(mediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            repository.hideItems(mediaItems)
        }
    }

    /**
     * Runs deleteItem for the single item, with no guard.
     */
    fun addMediaClickTimes(mediaItem: MediaItem) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            repository.deleteItem(mediaItem)
        }
    }

    /**
     * When the guard stops the work, onItemsRestored is never called, so callers must not wait on
     * it.
     */
    fun restoreFromPrivateAlbum(
        mediaItems: MutableList<MediaItem>,
        itemChangeListener: ItemChangeCallback
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) {
                return@launch
            }
            val restoreMedias = repository.filterItems(mediaItems, noProgress)
            itemChangeListener.onItemsRestored(restoreMedias)
        }
    }

    /**
     * toMutableList copies the caller's list, so sortItems works on a new list; its result goes to
     * onItemsChanged.
     */
    fun move2Private(mediaItems: List<MediaItem>, itemChangeListener: ItemChangeCallback) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) {
                return@launch
            }
            val moveMedias = repository.sortItems(mediaItems.toMutableList(), noProgress)
            itemChangeListener.onItemsChanged(moveMedias)
        }
    }

    /**
     * When duplicateItem returns null, or the guard returns early, the listener is not called.
     */
    fun renameItem(
        item: MediaItem,
        newName: String,
        newPath: String,
        itemChangeListener: MediaItemListener
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) {
                return@launch
            }
            val newMedia = repository.duplicateItem(item, newName, newPath)
            newMedia?.let {
                itemChangeListener.onItemChanged(it)
            }
        }
    }

    /**
     * Gives no result back; completion is reported only to noProgress.
     */
    fun copy2Album(
        target: AlbumItem,
        mediaItems: MutableList<MediaItem>
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) {
                return@launch
            }
            repository.addItemsToAlbum(target, mediaItems, noProgress)
        }
    }

    /**
     * Reads entries 0 and 1 of groupAlbumItems' result and passes them to onItemsUpdated in that
     * order.
     */
    fun move2Album(
        target: AlbumItem,
        mediaItems: MutableList<MediaItem>,
        itemChangeListener: ItemChangeCallback
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isLoaded) {
                return@launch
            }
            val partition = repository.groupAlbumItems(target, mediaItems, noProgress)
            itemChangeListener.onItemsUpdated(partition[0], partition[1])
        }
    }

    /**
     * Both lists go to one replaceItems call, with no isLoaded check.
     */
    fun removeAndAddItems(
        removeItems: List<MediaItem>,
        addItems: List<MediaItem>
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            repository.replaceItems(removeItems, addItems)
        }
    }

}
