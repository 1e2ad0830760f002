package editor.history

import android.graphics.Bitmap
import common.request.Request

/**
 * The outcome of one request: the bitmap it produced, the request it came from, and whether the
 * bitmap is a new source image (not a re-render of the same one).
 */
class EditItem(val request: Request?, var isNewSource: Boolean = false) {
    var bitmap: Bitmap? = null
}
