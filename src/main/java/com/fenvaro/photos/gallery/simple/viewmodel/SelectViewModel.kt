/*
 * Loads albums and album contents from a GalleryRepository inside viewModelScope and publishes the
 * results through LiveData fields the UI observes. Every loader creates the repository from the
 * application and returns without publishing anything if the repository is released; otherwise it
 * queries and assigns one LiveData value. Album children are filtered, prefixed with sample items
 * and a camera entry, and padded by SpacerInserter before being published. The move, copy and
 * cache-clear calls publish nothing, and the move and copy calls pass on the listener from
 * getProgressListener.
 */
package com.fenvaro.photos.gallery.simple.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import filter.ListFilter.selectRejected
import app.util.SpacerInserter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.CameraItem
import model.SampleItem
import paging.MediaPage
import sort.SortManager
import model.ViewItem
import app.gallery.util.MediaStoreHelper
import util.VersionUtils
import java.io.File

class SelectViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Holds the grid page: data is the padded display list, and originData is the raw query result
     * without GIF filtering, samples or the camera entry.
     */
    val childrenResult: MutableLiveData<MediaPage<GalleryItem>> = MutableLiveData()
    val albumList: MutableLiveData<MutableList<AlbumItem>> = MutableLiveData()
    val mediaList: MutableLiveData<MutableList<MediaItem>> = MutableLiveData()
    val itemList: MutableLiveData<MutableList<ViewItem>?> = MutableLiveData()
    private val selectedItems: MutableLiveData<List<MediaItem>> = MutableLiveData()

    /** The items a grid has picked, kept across its re-creation. */
    fun selectedLiveData(): MutableLiveData<List<MediaItem>> = selectedItems

    /**
     * A null sortManager falls back to a default SortManager(). On Android 11 or later, only
     * albums with a non-null parentPath that MediaStoreHelper places in a public directory are
     * kept, with supportMovies passed through. Earlier versions keep every album.
     */
    fun getAlbumData(
        albumMode: Int,
        mediaType: Int,
        supportMovies: Boolean,
        sortManager: SortManager?
    ) {
        viewModelScope.launch {
            val repo = GalleryRepository.create(getApplication())
            // Nothing to load once the repository is no longer usable
            if (repo.isReleased()) return@launch
            val beanList = repo.getAlbumsBySort(
                albumMode, mediaType, sortManager ?: SortManager()
            )
            val data: MutableList<AlbumItem> = ArrayList()
            if (VersionUtils.isAndroid11OrLater()) {
                beanList.forEach { bean ->
                    if (bean.parentPath != null) {
                        val parent = File(bean.parentPath!!)
                        if (MediaStoreHelper.isInPublicDirectory(parent, supportMovies)) {
                            data.add(bean)
                        }
                    }
                }
            } else {
                data.addAll(beanList)
            }
            // viewModelScope dispatches on the main thread, so a direct value assignment works
            // here without postValue.
            albumList.value = data
        }
    }


    fun getAlbumList(mediaType: Int) {
        viewModelScope.launch {
            val repo = GalleryRepository.create(getApplication())
            if (repo.isReleased()) return@launch
            albumList.value = repo.getAlbums(mediaType).toMutableList()
        }
    }

    fun getSelectAlbumChildrenList(
        albumItem: AlbumItem?,
        mediaType: Int,
        stepLength: Int = 0,
        spanCount: Int,
        containCameraBtn: Boolean = false,
        sampleItems: List<SampleItem> = emptyList(),
        filterOutGif: Boolean = false
    ) {
        viewModelScope.launch {
            val repo = GalleryRepository.create(getApplication())
            if (repo.isReleased()) return@launch
            // With no album chosen yet, the first of the type's albums is shown.
            val album = albumItem ?: repo.getAlbums(mediaType).firstOrNull()
            // With no album at all, the page is built from an empty query.
            val queryList = if (album == null) emptyList() else repo.getAlbumItemsByType(
                album, mediaType
            )
            val data: ArrayList<GalleryItem> = arrayListOf()
            if (filterOutGif) {
                // Drop GIF images from the result
                val filterList =
                    selectRejected(queryList) { TextUtils.equals(it.mimeType, "image/gif") }
                data.addAll(filterList)
            } else {
                data.addAll(queryList)
            }
            // Samples go in at index 0 first and the camera entry goes in at index 0 after them,
            // so samples [s1, s2] and media [m1] end up as [camera, s1, s2, m1].
            if (sampleItems.isNotEmpty()) data.addAll(0, sampleItems)
            if (containCameraBtn) {
                data.add(0, CameraItem())
            }
            // Spacers are inserted only into a non-empty list, using stepLength and spanCount; an
            // empty list is published unchanged.
            childrenResult.value = if (data.isNotEmpty()) {
                MediaPage(
                    data = SpacerInserter.insertSpacers(
                        data, stepLength, spanCount
                    ), originData = queryList
                )
            } else {
                MediaPage(data = data, originData = queryList)
            }
        }
    }

    fun setItemList(items: MutableList<ViewItem>) {
        itemList.value = items
    }

    fun move2NewAlbum(albumName: String, mediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isReleased()) return@launch
            // The result must hold at least two entries, because the first two are handed to
            // replaceItems in that order.
            val list = repository.groupItemsByDate(albumName, mediaItems, getProgressListener())
            repository.replaceItems(list[0], list[1])
        }
    }

    fun copy2NewAlbum(albumName: String, mediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.create(getApplication())
            if (repository.isReleased()) return@launch
            // The album name, the items and the progress listener go to the repository, and no
            // LiveData is updated afterwards.
            repository.moveItemsToAlbum(albumName, mediaItems, getProgressListener())

        }
    }

    fun reloadAll() {
        viewModelScope.launch {
            val repo = GalleryRepository.create(getApplication())
            if (repo.isReleased()) return@launch
            // Clearing the cache runs on the IO dispatcher so the work stays off the main thread
            // that this scope otherwise uses.
            withContext(Dispatchers.IO) {
                repo.clearCache()
            }
        }
    }

}
