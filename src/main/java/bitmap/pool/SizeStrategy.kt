/*
 * Pools bitmaps by their allocated byte size, so a request can reuse any stored bitmap whose
 * buffer is big enough. put files a bitmap in bitmapCache and counts it in sizeCounts. get and pop
 * take bitmaps out of bitmapCache and must lower the count, so both structures stay in step and
 * ceilingKey never lands on a size with nothing stored.
 */
package bitmap.pool

import android.graphics.Bitmap
import collection.LinkedMultimap
import java.util.TreeMap

/**
 * Caches bitmaps by byte size, as allocationByteCount computes it. sizeCounts mirrors how many are stored per
 * size, so ceilingKey can find the next size up that has a bitmap.
 */
internal class SizeStrategy : BitmapPool {
    private val bitmapCache = LinkedMultimap<Int, Bitmap>()
    private val sizeCounts = TreeMap<Int, Int>()

    override fun put(bitmap: Bitmap) {
        val size = bitmap.allocationByteCount
        bitmapCache.put(size, bitmap)

        val count = sizeCounts[size]
        sizeCounts[size] = if (count == null) 1 else count + 1
    }

    override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap? {
        var size = allocationByteCount(width, height, config)
        var bitmap: Bitmap?

        val possibleSize = sizeCounts.ceilingKey(size)
        // Takes the smallest stored size at or above the request only if it is at most four times
        // larger. For example, 100x100 ARGB_8888 needs 40000 bytes, so a stored 120000-byte bitmap
        // qualifies but a 200000-byte one does not.
        if (possibleSize != null && possibleSize <= size * MAX_SIZE_MULTIPLE) {
            size = possibleSize
        }

        bitmap = bitmapCache.removeLast(size)
        if (bitmap != null) {
            decrementSizeCount(size)
            // Reconfiguring changes the dimensions and config but keeps the allocation, so
            // allocationByteCount still matches the key once the bitmap is put back.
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
        "[${allocationByteCount(width, height, config)}]"

    override fun bitmapKey(bitmap: Bitmap): String =
        "[${bitmap.allocationByteCount}]"

    /**
     * Throws if the size has no count, so it must only follow a successful removal. It deletes the
     * key at zero so ceilingKey skips sizes that hold no bitmaps.
     */
    private fun decrementSizeCount(size: Int) {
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

        /** The bytes a bitmap of this size and config takes. */
        private fun allocationByteCount(width: Int, height: Int, config: Bitmap.Config): Int {
            val bytesPerPixel = when (config) {
                Bitmap.Config.ALPHA_8 -> 1
                Bitmap.Config.RGB_565, Bitmap.Config.ARGB_4444 -> 2
                Bitmap.Config.RGBA_F16 -> 8
                else -> 4
            }
            // For example, 10x10 RGB_565 gives 10 * 10 * 2 = 200 bytes, and unlisted configs count
            // as 4 bytes per pixel.
            return width * height * bytesPerPixel
        }
    }
}
