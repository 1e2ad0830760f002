/*
 * Room entity for a video kept as a plain file path. Unlike the cached image, getContentUri
 * returns the same file URI as fileUri rather than a FileProvider URI. delete removes the file
 * itself, returning false only for a null path or a failed delete.
 */
package com.fenvaro.photos.gallery.data.bean

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.room.Entity
import androidx.room.Ignore
import app.gallery.util.LogUtils
import java.io.File

/**
 * Video item backed by a plain file path.
 */
@Entity(tableName = "CacheVideoItem")
class CacheVideoItem : VideoItem {

    constructor() : super()

    @Ignore
    constructor(type: Int) : super(type)

    @Ignore
    constructor(other: VideoItem) : super(other)

    override fun copy(): CacheVideoItem = CacheVideoItem(this)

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
            // The result has the file scheme, not the content scheme, so it carries no
            // FileProvider grant.
            Uri.fromFile(File(path))
        } else null
    }

    override fun delete(resolver: ContentResolver): Boolean {
        val path = filePath
        if (path != null) {
            val file = File(path)
            // An already missing file is treated as success.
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
