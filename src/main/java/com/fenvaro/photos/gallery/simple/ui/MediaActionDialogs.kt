/*
 * Shows the delete and rename dialogs and hands the user's choice to caller-supplied callbacks.
 * The rename path derives the old name, extension and parent folder from the item, pre-fills an
 * InputDialog and checks each submitted name against the file system.
 */
package com.fenvaro.photos.gallery.simple.ui

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.ResourceStrings
import app.dialog.CheckDialog
import app.dialog.InputDialog
import app.gallery.listener.SearchListener
import app.gallery.listener.ToggleListener
import app.gallery.util.StoragePaths
import util2.FileUtils2
import java.io.File

/** The delete and rename dialogs of the gallery's screens. */
object MediaActionDialogs {

fun showDeleteDialog(context: Context, checkable: Boolean, deleteAction: (Boolean) -> Unit) {
    // When StoragePaths.isAndroid11OrLater holds and the dialog would not be checkable, no dialog
    // is shown and the action runs at once with true.
    if (StoragePaths.isAndroid11OrLater && !checkable) {
        deleteAction(true)
        return
    }
    val deleteDialog =
        CheckDialog(checkable, context).apply {
            setConfirmText(ResourceStrings.deleteDialogText)
            callback = object : ToggleListener {
                // Closing reports true, while each toggle change reports the new state.
                override fun onClose() {
                    deleteAction(true)
                }

                override fun onEnabledChanged(enable: Boolean) {
                    deleteAction(enable)
                }
            }
        }
    deleteDialog.show()
}

fun showRenameDialog(
    context: Context,
    mediaObject: GalleryItem,
    renameAction: (String, String) -> Unit
) {
    var oldName: String? = null
    var extension: String? = null
    var rootPath: String? = null
    // Only a MediaItem keeps its extension apart, so the user edits just the base name. An
    // AlbumItem is renamed whole. Any other GalleryItem leaves all three values null, so every
    // submit fails.
    if (mediaObject is MediaItem) {
        mediaObject.path?.let {
            oldName = FileUtils2.fileNameWithoutExtension(it)
            extension = FileUtils2.fileExtension(it)
        }
        rootPath = mediaObject.parentPath
    } else if (mediaObject is AlbumItem) {
        oldName = mediaObject.displayName
        rootPath = mediaObject.parentPath
    }

    val renameDialog = InputDialog(context).apply {
        oldName?.let {
            fillText(it)
        }
        setTitle(ResourceStrings.renameTitle)
        setCallback(object : SearchListener {
            override fun onQueryChanged(query: String) {
                // The extension is appended again, so typing photo with extension jpg gives
                // photo.jpg. renameAction gets that name and its path under rootPath on each query
                // change, and is not called when rootPath is null.
                val text = if (extension != null) "$query.$extension" else query
                rootPath?.let {
                    val newPath = FileUtils2.ensureTrailingSeparator(it) + text
                    renameAction(text, newPath)
                }
            }

            override fun onQuerySubmit(query: String): Boolean {
                var legal = false
                // matches must cover the whole string, so only empty or all-whitespace input is
                // rejected here; " a" passes.
                if (TextUtils.isEmpty(query) || query.matches("^\\s{1,}".toRegex())) {
                    Toast.makeText(context, ResourceStrings.invalidFileName, Toast.LENGTH_SHORT).show()
                } else {
                    val text = if (extension != null) "$query.$extension" else query
                    // With no rootPath the name is never accepted; otherwise it is refused when
                    // that full path already exists.
                    rootPath?.let {
                        if (File(FileUtils2.ensureTrailingSeparator(it) + text).exists()) {
                            Toast.makeText(context, ResourceStrings.fileAlreadyExists, Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            legal = true
                        }
                    }
                }
                return legal
            }
        })
    }

    renameDialog.show()
}
}
