/*
 * Copies the MediaStore columns that image and video rows share into a MediaItem, and gives typed
 * getters that the image and video readers use for their extra columns. Each getter finds its
 * column index through a cache keyed by column name. The cache is cleared whenever a different
 * cursor object arrives, so an index is never reused across cursors. A missing column (index -1)
 * and SQL NULL both read as 0 for numbers and null for strings. The state is not locked here; the
 * image and video companions each own one reader and call it only from synchronized methods.
 */
package com.fenvaro.photos.gallery.data.bean

import android.database.Cursor
import android.provider.MediaStore

/**
 * Reads the columns every MediaStore media row shares into a [MediaItem]. Column indexes are
 * looked up on the first row of a cursor and kept until [release].
 */
internal class MediaCursorReader {

    private var cursor: Cursor? = null
    private val indexes = HashMap<String, Int>()

    private fun index(cursor: Cursor, column: String): Int {
        // This is an identity comparison: a new cursor object drops the cached indexes, even if it
        // has the same columns, because an index belongs to one cursor's projection.
        if (this.cursor !== cursor) {
            indexes.clear()
            this.cursor = cursor
        }
        // getOrPut also caches -1 for a missing column, so the column is not looked up again on
        // each row.
        return indexes.getOrPut(column) { cursor.getColumnIndex(column) }
    }

    fun getInt(cursor: Cursor, column: String): Int {
        val i = index(cursor, column)
        // For example, a NULL width cell and a width column absent from the projection both give
        // 0.
        return if (i < 0 || cursor.isNull(i)) 0 else cursor.getInt(i)
    }

    fun getLong(cursor: Cursor, column: String): Long {
        val i = index(cursor, column)
        return if (i < 0 || cursor.isNull(i)) 0 else cursor.getLong(i)
    }

    fun getString(cursor: Cursor, column: String): String? {
        val i = index(cursor, column)
        return if (i < 0 || cursor.isNull(i)) null else cursor.getString(i)
    }

    /** False when the row has no id or no file path. */
    fun read(cursor: Cursor, item: MediaItem): Boolean {
        item.id = getInt(cursor, MediaStore.MediaColumns._ID)
        item.filePath = getString(cursor, MediaStore.MediaColumns.DATA)
        // Id and path are read first so that an unusable row stops before anything else is read.
        // The item is then left partly filled, and the callers discard it.
        if (item.id <= 0 || item.filePath.isNullOrEmpty()) return false
        // Each date assignment runs MediaItem's setter, which recomputes the day fields from the
        // current timestamp.
        item.dateTaken = getLong(cursor, MediaStore.MediaColumns.DATE_TAKEN)
        item.dateAdded = getLong(cursor, MediaStore.MediaColumns.DATE_ADDED)
        item.dateModified = getLong(cursor, MediaStore.MediaColumns.DATE_MODIFIED)
        item.title = getString(cursor, MediaStore.MediaColumns.TITLE)
        item.fileName = getString(cursor, MediaStore.MediaColumns.DISPLAY_NAME)
        item.mimeType = getString(cursor, MediaStore.MediaColumns.MIME_TYPE)
        item.width = getInt(cursor, MediaStore.MediaColumns.WIDTH)
        item.height = getInt(cursor, MediaStore.MediaColumns.HEIGHT)
        item.size = getLong(cursor, MediaStore.MediaColumns.SIZE)
        item.bucketId = getInt(cursor, MediaStore.MediaColumns.BUCKET_ID)
        item.bucketName = getString(cursor, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)
        return true
    }

    fun release() {
        // After this, the next read looks up every column index again.
        cursor = null
        indexes.clear()
    }
}
