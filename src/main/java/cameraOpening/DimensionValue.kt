package cameraOpening

import android.content.res.Resources

object DimensionValue {
    /** Converts density-independent pixels to pixels of the current display. */
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
