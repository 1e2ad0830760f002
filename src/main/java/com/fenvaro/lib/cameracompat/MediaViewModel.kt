/*
 * Saves bitmaps and recordings as MediaStore rows on the IO dispatcher of viewModelScope, then
 * reports on the main thread. Each save builds ContentValues, inserts a row, and writes bytes
 * through the resolver when needed. It then calls publish, which clears IS_PENDING on Android Q
 * and later. finish stores a non-null uri in recentlyMedia and always calls the listener, with
 * null on failure. Before Q, putPath gives images an absolute file path under the folder instead
 * of a relative path and pending flag.
 */
package com.fenvaro.lib.cameracompat

import android.app.Application
import android.content.ContentResolver
import android.content.ContentValues
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Saves the camera's photos and videos into the MediaStore and remembers the last one saved.
 * Listeners hear the new uri (null when saving failed) on the main thread.
 */
class MediaViewModel(application: Application) : AndroidViewModel(application) {

    fun interface OnMediaSavedListener {
        fun onMediaSaved(uri: Uri?)
    }

    /**
     * Adds no method of its own, so an OnSavedListener can be passed wherever an
     * OnMediaSavedListener is expected.
     */
    fun interface OnSavedListener : OnMediaSavedListener

    /**
     * An absolute path. On Q and later, putPath cuts it down to "DCIM/Camera/" because it lies
     * under the external storage root.
     */
    private var saveDir: String =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera"

    private val recentlyMediaData = MutableLiveData<Uri>()

    /** The uri of the photo or video saved last. */
    val recentlyMedia: LiveData<Uri>
        get() = recentlyMediaData

    fun setSaveDir(dir: String) {
        saveDir = dir
    }

    fun savePhoto(bitmap: Bitmap, title: String, dateTaken: Long, resolver: ContentResolver, listener: OnMediaSavedListener) {
        // Always JPEG into saveDir, with no location and orientation 0.
        saveImage(bitmap, saveDir, title, dateTaken, null, 0, listener, resolver, "jpeg")
    }

    /** Stores [bitmap] as "<title>.<extension>" (jpeg or png) in [dir]. */
    fun saveImage(
        bitmap: Bitmap, dir: String?, title: String?, dateTaken: Long, location: Location?,
        orientation: Int, listener: OnMediaSavedListener, resolver: ContentResolver, extension: String,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val png = extension.equals("png", ignoreCase = true)
            // A null dir falls back to saveDir.
            val folder = dir ?: saveDir
            val name = "$title.$extension"
            val values = ContentValues().apply {
                put(MediaStore.Images.ImageColumns.TITLE, title)
                put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name)
                put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken)
                put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken / 1000)
                put(MediaStore.Images.ImageColumns.MIME_TYPE, if (png) "image/png" else "image/jpeg")
                put(MediaStore.Images.ImageColumns.ORIENTATION, orientation)
                put(MediaStore.Images.ImageColumns.WIDTH, bitmap.width)
                put(MediaStore.Images.ImageColumns.HEIGHT, bitmap.height)
                if (location != null) {
                    put("latitude", location.latitude)
                    put("longitude", location.longitude)
                }
                // Added last, after the other columns, so it can use the final display name.
                putPath(this, folder, name)
            }
            val uri = try {
                // If insert returns null, the whole chain yields null and the listener hears null.
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.also { uri ->
                    resolver.openOutputStream(uri)?.use {
                        // Quality 100. PNG is lossless and ignores this value.
                        bitmap.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 100, it)
                    }
                    publish(resolver, uri)
                }
            } catch (e: Exception) {
                Log.e(TAG, "saveBitmap failed", e)
                null
            }
            finish(uri, listener)
        }
    }

    /**
     * Registers the recording at [path] described by [values]. Where the values name no file
     * (DATA), the recording is copied into the new entry.
     */
    fun saveVideo(path: String?, duration: Long, values: ContentValues?, listener: OnMediaSavedListener, resolver: ContentResolver) {
        viewModelScope.launch(Dispatchers.IO) {
            val file = path?.let { File(Uri.parse(it).path ?: it) }
            // Works on a copy, so the caller's ContentValues gains no DURATION, SIZE or
            // IS_PENDING.
            val row = ContentValues(values ?: ContentValues()).apply {
                put(MediaStore.Video.VideoColumns.DURATION, duration)
                if (file != null && file.exists()) put(MediaStore.Video.VideoColumns.SIZE, file.length())
            }
            // When the values already carry DATA, the row points at that file and no bytes are
            // copied.
            val copy = !row.containsKey(MediaStore.Video.VideoColumns.DATA)
            // Only a copied row is pending while its bytes are streamed. publish later sets
            // IS_PENDING to 0 for every row on Q and later.
            if (copy && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                row.put(MediaStore.Video.VideoColumns.IS_PENDING, 1)
            }
            val uri = try {
                resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row)?.also { uri ->
                    if (copy && file != null && file.exists()) {
                        resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
                    }
                    publish(resolver, uri)
                }
            } catch (e: Exception) {
                Log.e(TAG, "saveVideo failed", e)
                null
            }
            finish(uri, listener)
        }
    }

    /**
     * Same as publishPendingVideo.
     */
    fun savePendingVideo(uri: Uri, resolver: ContentResolver, listener: OnMediaSavedListener) {
        publishPendingVideo(uri, resolver, listener)
    }

    /** Makes a pending entry (see CameraMediaStore) visible to other apps. */
    fun publishPendingVideo(uri: Uri, resolver: ContentResolver, listener: OnMediaSavedListener) {
        viewModelScope.launch(Dispatchers.IO) {
            val published = try {
                publish(resolver, uri)
                uri
            } catch (e: Exception) {
                Log.e(TAG, "publishPendingVideo failed", e)
                null
            }
            finish(published, listener)
        }
    }

    /**
     * Example on Q and later: folder "/storage/emulated/0/DCIM/Shots" with that root gives
     * RELATIVE_PATH "DCIM/Shots/". Any folder outside the root falls back to "DCIM/Camera/".
     */
    private fun putPath(values: ContentValues, folder: String, name: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val root = Environment.getExternalStorageDirectory().path + File.separator
            val relative = if (folder.startsWith(root)) folder.substring(root.length) else Environment.DIRECTORY_DCIM + "/Camera"
            // Trailing slashes are trimmed and one is added, so "DCIM/Camera//" and "DCIM/Camera"
            // both become "DCIM/Camera/".
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relative.trimEnd('/') + "/")
            values.put(MediaStore.MediaColumns.IS_PENDING, 1)
        } else {
            // Before Q the row names an absolute file, so the folder is created first.
            File(folder).mkdirs()
            values.put(MediaStore.MediaColumns.DATA, folder + File.separator + name)
        }
    }

    /**
     * Below Q rows are never pending, so nothing is updated.
     */
    private fun publish(resolver: ContentResolver, uri: Uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
            resolver.update(uri, values, null, null)
        }
    }

    /**
     * A null uri leaves recentlyMedia unchanged, but the listener is still called with it.
     */
    private suspend fun finish(uri: Uri?, listener: OnMediaSavedListener) {
        withContext(Dispatchers.Main) {
            if (uri != null) recentlyMediaData.value = uri
            listener.onMediaSaved(uri)
        }
    }

    private companion object {
        const val TAG = "MediaViewModel"
    }
}
