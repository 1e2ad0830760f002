package app.gallery.util

import androidx.exifinterface.media.ExifInterface

object ExifSupportChecker {

    /**
     * A null path returns false without checking the type.
     */
    fun isExifSupported(path: String?): Boolean {
        path?.let {
            return ExifInterface.isSupportedMimeType(it)
        }
        return false
    }
}
