package bitmap.pool

import android.graphics.Bitmap
import coil.util.a_2
import coil.util.m_2
import collection.LinkedMultimap
import java.util.TreeMap

/**
 * Caches bitmaps by byte size, as a_2.a computes it. sizeCounts mirrors how many are stored per
 * size, so ceilingKey can find the next size up that has a bitmap.
 */
internal class SizeStrategy : BitmapPool {
    private val bitmapCache = LinkedMultimap<Int, Bitmap>()
    private val sizeCounts = TreeMap<Int, Int>()

    override fun put(bitmap: Bitmap) {
        val size = a_2.a(bitmap)
        bitmapCache.put(size, bitmap)

        val count = sizeCounts[size]
        sizeCounts[size] = if (count == null) 1 else count + 1
    }

    override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap? {
        var size = m_2.a.a(width, height, config)
        var bitmap: Bitmap?

        val possibleSize = sizeCounts.ceilingKey(size)
        if (possibleSize != null && possibleSize <= size * MAX_SIZE_MULTIPLE) {
            size = possibleSize
        }

        bitmap = bitmapCache.removeLast(size)
        if (bitmap != null) {
            decrementSizeCount(size)
            bitmap.reconfigure(width, height, config)
        }

        return bitmap
    }

    override fun pop(): Bitmap? {
        val removed = bitmapCache.removeLastEntry()
        if (removed != null) {
            val removedSize = removed.allocationByteCount
            decrementSizeCount(removedSize)
        }
        return removed
    }

    override fun sizeKey(width: Int, height: Int, config: Bitmap.Config): String =
        "[${m_2.a.a(width, height, config)}]"

    override fun bitmapKey(bitmap: Bitmap): String =
        "[${a_2.a(bitmap)}]"

    private fun decrementSizeCount(size: Int) {
        // getValue throws if the size is not tracked, so every removal must match a counted put.
        val current = sizeCounts.getValue(size)
        if (current == 1) {
            sizeCounts.remove(size)
        } else {
            sizeCounts[size] = current - 1
        }
    }

    override fun toString(): String = "SizeStrategy: entries=$bitmapCache, sizes=$sizeCounts"

    private companion object {
        private const val MAX_SIZE_MULTIPLE = 4
    }
}
