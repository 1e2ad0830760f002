package com.fenvaro.photos.gallery.simple.ext

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.fenvaro.photos.gallery.data.bean.MediaItem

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

/** Opens the media with another app. */
fun Fragment.openMedia(uri: Uri?, mimeType: String?) {
    uri ?: return
    startChooser(Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
}

/** Edits the media with an editing app. */
fun Fragment.editMedia(activity: Activity, item: MediaItem) {
    val uri = item.uri ?: return
    startChooser(
        Intent(Intent.ACTION_EDIT).setDataAndType(uri, item.mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    )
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

/** Asks the user (Android 11+) to let the items be changed; the answer comes to onActivityResult. */
fun Fragment.requestRenameMedia(items: List<MediaItem>, requestCode: Int) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
    val uris = items.mapNotNull { it.uri }
    val request = MediaStore.createWriteRequest(requireContext().contentResolver, uris)
    startIntentSenderForResult(request.intentSender, requestCode, null, 0, 0, 0, null)
}

/** The context popup menus of this screen are themed with. */
fun Activity.toPopupContext(): Context = this
