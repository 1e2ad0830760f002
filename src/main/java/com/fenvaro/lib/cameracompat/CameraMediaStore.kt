/*
 * Creates the MediaStore video row that a recording is written into before it is finished.
 * createPendingVideoUri builds a title from the time, adds mp4 metadata, and adds resolution and
 * location when they are given. On Android Q and later it also marks the row pending under the
 * given relative directory.
 */
package com.fenvaro.lib.cameracompat

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * MediaStore entries for recordings that are written first and published later.
 */
object CameraMediaStore {
    /**
     * Inserts a pending mp4 row under [relativeDir] (e.g. "DCIM/Camera/"), sized [size], and returns
     * its uri. [location] is stored when it is an android.location.Location.
     */
    @JvmStatic
    fun createPendingVideoUri(resolver: ContentResolver, relativeDir: String, size: CameraSize?, location: Any?): Uri {
        val dateTaken = System.currentTimeMillis()
        // The pattern carries milliseconds, so two recordings started in the same second still get
        // different titles.
        val title = "VIDEO_" + SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(dateTaken)
        val values = ContentValues().apply {
            put(MediaStore.Video.VideoColumns.TITLE, title)
            put(MediaStore.Video.VideoColumns.DISPLAY_NAME, "$title.mp4")
            put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4")
            put(MediaStore.Video.VideoColumns.DATE_TAKEN, dateTaken)
            // DATE_TAKEN is in milliseconds and DATE_MODIFIED in seconds, so 5432 ms is stored as
            // 5.
            put(MediaStore.Video.VideoColumns.DATE_MODIFIED, dateTaken / 1000)
            if (size != null && size.width > 0) {
                put(MediaStore.Video.VideoColumns.RESOLUTION, "${size.width}x${size.height}")
            }
            if (location is android.location.Location) {
                put("latitude", location.latitude)
                put("longitude", location.longitude)
            }
            // A pending row stays hidden from other apps until IS_PENDING is set back to 0.
            // MediaViewModel.publishPendingVideo does that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Video.VideoColumns.RELATIVE_PATH, relativeDir)
                put(MediaStore.Video.VideoColumns.IS_PENDING, 1)
            }
        }
        // A null insert result becomes an exception, so callers always get a uri or a throw.
        return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IllegalStateException("MediaStore refused the video entry")
    }
}
