/*
 * Room entity for an image kept as a plain file path instead of a media store row. fileUri gives a
 * file URI, getContentUri wraps the same file through FileProvider with the authority packageName
 * plus ".fileprovider", and delete removes the file directly without using the resolver.
 */
package com.fenvaro.photos.gallery.data.bean

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.room.Entity
import androidx.room.Ignore
import androidx.core.content.FileProvider
import app.gallery.util.LogUtils
import java.io.File

@Entity(tableName = "CacheImageItem")
class CacheImageItem : ImageItem {

    constructor() : super()

    @Ignore
    constructor(type: Int) : super(type)

    @Ignore
    constructor(other: ImageItem) : super(other)

    override fun copy(): CacheImageItem = CacheImageItem(this)

    override val fileUri: Uri?
        get() {
            val path = filePath
            return if (path != null) {
                Uri.fromFile(File(path))
            } else null
        }

    override fun getContentUri(context: Context?): Uri? {
        val path = filePath
        return if (path != null) {
            val file = File(path)
            // Throws if context is null; FileProvider.getUriForFile throws
            // IllegalArgumentException when no provider with this authority covers the file's
            // folder.
            FileProvider.getUriForFile(
                context!!,
                context.packageName + ".fileprovider",
                file
            )
        } else null
    }

    override fun delete(resolver: ContentResolver): Boolean {
        val path = filePath
        if (path != null) {
            val file = File(path)
            // A file that is already gone counts as deleted; false comes only from a null path or
            // a failed delete.
            if (file.exists() && !file.delete()) {
                LogUtils.logInfo("ImageItem", "File.delete failed : " + filePath)
                return false
            }
        } else {
            return false
        }

        return true
    }
}
