/*
 * Reads images and videos from MediaStore into item lists. The query functions only open cursors,
 * returning null on failure, while the read and load functions turn rows into items through each
 * type's CREATOR. Normal media is re-sorted with MediaItem.comparator and the cursor is left for
 * the caller to close. Trashed media is filtered by date and optionally given formatted date
 * fields, and its cursor is closed inside the loader.
 */
package com.fenvaro.photos.gallery.data

import android.content.ContentResolver
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import app.gallery.util.TimeFormatter
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import java.util.Collections

object MediaStoreQuery {

    /**
     * Rows come back newest DATE_TAKEN first, with ties broken by _ID descending; both a thrown
     * exception and a null provider result yield null.
     */
    fun queryImageCursor(contentResolver: ContentResolver): Cursor? {
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ImageItem.CREATOR.projection,
                null,
                null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC, " +
                        MediaStore.Images.Media._ID + " DESC"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cursor
    }

    /**
     * Iteration starts from the cursor's current position and skips rows for which readItem
     * returns null; the cursor is not closed here.
     */
    fun readImageItems(cursor: Cursor): List<ImageItem> {
        val albums = mutableListOf<ImageItem>()
        while (cursor.moveToNext()) {
            val albumItem = ImageItem.CREATOR.readItem(cursor) ?: continue
            albums.add(albumItem)
        }
        // release is called once, after all rows are read.
        ImageItem.CREATOR.release()
        // The list is re-sorted in memory with MediaItem.comparator, so its final order comes from
        // that comparator rather than the SQL ORDER BY.
        Collections.sort(albums, MediaItem.comparator)
        return albums
    }


    /**
     * MATCH_ONLY restricts results to rows that are in the trash; no sort argument is passed, so
     * row order is whatever the provider returns.
     */
    fun queryTrashedImages(contentResolver: ContentResolver): Cursor? {
        val queryArgs = Bundle()
        queryArgs.putInt(
            MediaStore.QUERY_ARG_MATCH_TRASHED,
            MediaStore.MATCH_ONLY
        )

        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ImageItem.CREATOR.projection,
                queryArgs,
                null
            )
        } catch (e: java.lang.Exception) {
            Log.i("getTrashedImage", "Exception ${e.message}")
        }
        return cursor
    }


    /**
     * Only trashed images are loaded, and the result keeps cursor order with no sorting.
     */
    fun loadTrashedImageItems(
        contentResolver: ContentResolver,
        isInTrash: Boolean = false,
        days: Int = 2
    ): List<ImageItem> {
        val albums = mutableListOf<ImageItem>()
        val cursor = queryTrashedImages(contentResolver)
        // A null cursor makes this condition false at once, so a failed query yields an empty
        // list.
        while (cursor?.moveToNext() == true) {
            // The second readItem argument differs from the one-argument call used for normal
            // images.
            val albumItem = ImageItem.CREATOR.readItem(cursor, true) ?: continue
            // If dateTaken is earlier than the current time, the difference is negative.
            val diffTime = albumItem.dateTaken - System.currentTimeMillis()
            val diffDays = TimeFormatter.toDays(diffTime)
            // An item is kept only when TimeFormatter.toDays returns zero or more for that
            // difference.
            if (diffDays >= 0) {
                //仅在 isInTrash 为 true 时按 days 填充时间字段
                if (isInTrash) {
                    // A days value of 0 fills year, 1 fills yearMonth and monthYear, and the
                    // default of 2 fills neither.
                    when (days) {
                        0 -> {
                            albumItem.year = TimeFormatter.formatYear(albumItem.getTimestamp())
                        }
                        1 -> {
                            albumItem.yearMonth =
                                TimeFormatter.formatYearMonth(albumItem.getTimestamp())

                            albumItem.monthYear =
                                TimeFormatter.formatMonthYear(albumItem.getTimestamp())
                        }
                    }
                }
                // dateMedium is set on every kept item, whatever isInTrash and days are.
                albumItem.dateMedium = TimeFormatter.formatDateMedium(albumItem.getTimestamp())

                albums.add(albumItem)
            }
        }
        // Unlike readImageItems, this function opened the cursor itself, so it also closes it.
        cursor?.close()
        return albums
    }


    /**
     * Mirrors queryTrashedImages against the video table and VideoItem projection.
     */
    fun queryTrashedVideos(contentResolver: ContentResolver): Cursor? {
        val queryArgs = Bundle()
        queryArgs.putInt(
            MediaStore.QUERY_ARG_MATCH_TRASHED,
            MediaStore.MATCH_ONLY
        )
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VideoItem.CREATOR.projection,
                queryArgs,
                null
            )
        } catch (e: java.lang.Exception) {
            Log.i("getTrashedVideo", "Exception ${e.message}")
        }
        return cursor
    }

    /**
     * Same filtering and field filling as loadTrashedImageItems, applied to trashed videos.
     */
    fun loadTrashedVideoItems(
        contentResolver: ContentResolver,
        isInTrash: Boolean = false,
        days: Int = 2
    ): List<VideoItem> {
        val albums = mutableListOf<VideoItem>()
        val cursor = queryTrashedVideos(contentResolver)
        while (cursor?.moveToNext() == true) {
            val albumItem = VideoItem.CREATOR.readItem(cursor, true) ?: continue
            val diffTime = albumItem.dateTaken - System.currentTimeMillis()
            val diffDays = TimeFormatter.toDays(diffTime)
            if (diffDays >= 0) {
                //仅在 isInTrash 为 true 时按 days 填充时间字段
                if (isInTrash) {
                    when (days) {
                        0 -> {
                            albumItem.year = TimeFormatter.formatYear(albumItem.getTimestamp())
                        }
                        1 -> {
                            albumItem.yearMonth =
                                TimeFormatter.formatYearMonth(albumItem.getTimestamp())

                            albumItem.monthYear =
                                TimeFormatter.formatMonthYear(albumItem.getTimestamp())
                        }
                    }
                }
                albumItem.dateMedium = TimeFormatter.formatDateMedium(albumItem.getTimestamp())

                albums.add(albumItem)
            }
        }
        cursor?.close()
        return albums
    }

    /**
     * Same newest-first ordering and null-on-failure behaviour as queryImageCursor, for videos.
     */
    fun queryVideoCursor(contentResolver: ContentResolver): Cursor? {
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VideoItem.CREATOR.projection,
                null,
                null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC, " +
                        MediaStore.Video.Media._ID + " DESC"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cursor
    }

    /**
     * Same row skipping, single release and comparator re-sort as readImageItems, for videos.
     */
    fun readVideoItems(cursor: Cursor): List<VideoItem> {
        val albums = mutableListOf<VideoItem>()
        while (cursor.moveToNext()) {
            val albumItem = VideoItem.CREATOR.readItem(cursor) ?: continue
            albums.add(albumItem)
        }
        VideoItem.CREATOR.release()
        Collections.sort(albums, MediaItem.comparator)
        return albums
    }
}
