package com.fenvaro.photos.gallery.simple.ext

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.gallery.util.MediaStoreHelper
import com.fenvaro.photos.gallery.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.GalleryLauncher
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

private fun Fragment.startChooser(intent: Intent) {
    try {
        startActivity(Intent.createChooser(intent, null))
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
}

/** Shares the item with another app. */
fun Fragment.shareMedia(item: MediaItem) {
    val uri = item.uri ?: return
    startChooser(
        Intent(Intent.ACTION_SEND).setType(item.mimeType ?: "*/*")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    )
}

/** Shares [uris] of type [mimeType] with another app. */
fun Fragment.shareUris(uris: ArrayList<Uri>, mimeType: String) {
    startChooser(
        Intent(Intent.ACTION_SEND_MULTIPLE).setType(mimeType)
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    )
}

/** Opens the media with another app. */
fun Fragment.openMedia(uri: Uri?, mimeType: String?) {
    uri ?: return
    startChooser(Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
}

/** Edits the media in the app's editor when the app set a gallery callback, else with an editing app. */
fun Fragment.editMedia(activity: Activity, item: MediaItem) {
    val uri = item.uri ?: return
    GalleryLauncher.getInstance().galleryCallback?.let {
        it.onEdit(activity, uri, item.mimeType, 0)
        return
    }
    startChooser(
        Intent(Intent.ACTION_EDIT).setDataAndType(uri, item.mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    )
}

/** Opens the item in an editing app; the answer comes to onActivityResult with [requestCode]. */
fun Fragment.openEditor(item: MediaItem, requestCode: Int) {
    val uri = item.uri ?: return
    try {
        startActivityForResult(
            Intent(Intent.ACTION_EDIT).setDataAndType(uri, item.mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION),
            requestCode
        )
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
}

/** Marks the item a favourite, or no longer one. */
fun FragmentActivity.setItemFavorite(item: MediaItem) {
    val context = applicationContext
    lifecycleScope.launch {
        GalleryRepository.create(context).setItemsFavorite(listOf(item), !item.isFavorite, object : SyncCallback {
            override fun onComplete() {}
        })
    }
}

/** Puts the item into another album, through an app that takes it (the system's "send"). */
fun Fragment.addToAlbum(item: MediaItem) {
    shareMedia(item)
}

/** Asks the user (Android 11+) to delete the items; the answer comes to onActivityResult. */
fun Fragment.requestDeleteMedia(items: List<MediaItem>, requestCode: Int) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
    val uris = items.mapNotNull { it.uri }
    val request = MediaStore.createDeleteRequest(requireContext().contentResolver, uris)
    startIntentSenderForResult(request.intentSender, requestCode, null, 0, 0, 0, null)
}

/** Asks the user (Android 11+) to move the items to the trash; the answer comes to onActivityResult. */
fun Fragment.requestTrashMedia(items: List<MediaItem>, requestCode: Int) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
    val uris = items.mapNotNull { it.uri }
    val request = MediaStore.createTrashRequest(requireContext().contentResolver, uris, true)
    startIntentSenderForResult(request.intentSender, requestCode, null, 0, 0, 0, null)
}

/** Asks the user (Android 11+) to take the items back out of the trash; the answer comes to onActivityResult. */
fun Fragment.requestRestoreMedia(items: List<MediaItem>, requestCode: Int) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
    val uris = items.mapNotNull { it.uri }
    val request = MediaStore.createTrashRequest(requireContext().contentResolver, uris, false)
    startIntentSenderForResult(request.intentSender, requestCode, null, 0, 0, 0, null)
}

/** Saves a copy of the item, under a new name, in the public folder it lies in. */
fun Fragment.saveMediaAs(item: MediaItem) {
    val source = item.path ?: return
    val resolver = requireContext().contentResolver
    val name = File(source).nameWithoutExtension + "_" + System.currentTimeMillis() + "." + File(source).extension
    val folder = MediaStoreHelper.getPublicDirectoryName(File(source)) ?: Environment.DIRECTORY_PICTURES
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        put(MediaStore.MediaColumns.MIME_TYPE, item.mimeType)
    }
    lifecycleScope.launch(Dispatchers.IO) {
        if (item is VideoItem) MediaStoreHelper.insertVideoToMediaStore(resolver, source, folder, values)
        else MediaStoreHelper.insertImageToMediaStore(resolver, source, folder, values)
    }
}

/** Asks the user (Android 11+) to let the items be changed; the answer comes to onActivityResult. */
fun Fragment.requestRenameMedia(items: List<MediaItem>, requestCode: Int) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
    val uris = items.mapNotNull { it.uri }
    val request = MediaStore.createWriteRequest(requireContext().contentResolver, uris)
    startIntentSenderForResult(request.intentSender, requestCode, null, 0, 0, 0, null)
}

/** The context popup menus of this screen are themed with. */
fun Activity.toPopupContext(): Context = this
