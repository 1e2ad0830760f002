package bitmap.pool

import android.graphics.Bitmap

/**
 * How a bitmap pool files its bitmaps: put stores one, get takes one that fits the size and
 * config, pop takes the least recently used one.
 */
internal interface BitmapPool {
    fun put(bitmap: Bitmap)

    fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap?

    fun pop(): Bitmap?

    fun sizeKey(width: Int, height: Int, config: Bitmap.Config): String

    fun bitmapKey(bitmap: Bitmap): String
}
