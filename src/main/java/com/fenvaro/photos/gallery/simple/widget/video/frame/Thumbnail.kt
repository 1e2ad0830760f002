/*
 * Holds the source uri and frame time in microseconds for one preview frame, with a fixed 200 by
 * 200 size.
 */
package com.fenvaro.photos.gallery.simple.widget.video.frame

import android.net.Uri

class Thumbnail(mUri: Uri, currentThumbTimeUs: Long) {
    var uri: Uri = mUri
        private set

    var timeUs: Long = currentThumbTimeUs
        private set

    val width: Int = 200
    val height: Int = 200
}
