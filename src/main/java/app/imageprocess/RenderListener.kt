package app.imageprocess

import android.graphics.Bitmap

/** Told the result of FilterEngine.render. */
interface RenderListener {
    fun onRendered(bitmap: Bitmap)
}
