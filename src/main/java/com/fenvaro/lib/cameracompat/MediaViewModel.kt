package com.fenvaro.lib.cameracompat

import android.app.Application
import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The newest photo or video of the media store, for the camera's gallery thumbnail.
 */
class MediaViewModel(application: Application) : AndroidViewModel(application) {

    private val recentlyMediaData = MutableLiveData<Uri>()
    val recentlyMedia: LiveData<Uri> = recentlyMediaData

    init {
        refresh()
    }

    /** Looks the newest item up again, e.g. after a capture. */
    fun refresh() {
        viewModelScope.launch {
            val uri = withContext(Dispatchers.IO) { queryNewest() }
            if (uri != null) recentlyMediaData.value = uri
        }
    }

    private fun queryNewest(): Uri? {
        val collection = MediaStore.Files.getContentUri("external")
        val selection = "${MediaStore.Files.FileColumns.MEDIA_TYPE} IN (?, ?)"
        val args = arrayOf(
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(),
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString()
        )
        val projection = arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE)
        return try {
            getApplication<Application>().contentResolver.query(
                collection, projection, selection, args,
                "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"
            )?.use { cursor ->
                if (!cursor.moveToFirst()) return null
                val id = cursor.getLong(0)
                val base = if (cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else {
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                }
                ContentUris.withAppendedId(base, id)
            }
        } catch (e: SecurityException) {
            null
        }
    }
}
