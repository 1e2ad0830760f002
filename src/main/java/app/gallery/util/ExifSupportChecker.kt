package app.gallery.util

import androidx.exifinterface.media.a_2

object ExifSupportChecker {

    /**
     * A null path returns false without calling a_2.F.
     */
    fun isExifSupported(path: String?): Boolean {
        path?.let {
            return a_2.F(it)
        }
        return false
    }
}
