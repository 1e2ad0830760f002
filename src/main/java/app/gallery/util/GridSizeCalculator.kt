/*
 * Works out grid column counts and cell sizes from the screen size. init reads the grid spacing
 * and fills widthByColumns, which maps a portrait column count to how many cells of that size fit
 * along the long edge. The lookup methods fall back to their argument while the map lacks a key,
 * so init should run before them. Column counts are translated between these portrait keys and
 * their mapped values.
 */
package app.gallery.util

import android.content.Context
import android.content.res.Configuration
import com.fenvaro.photos.gallery.data.GalleryDataResIds
import com.fenvaro.photos.gallery.data.ViewMode
import kotlin.math.abs

object GridSizeCalculator {

    private var initialized = false
    private val widthByColumns = LinkedHashMap<Int, Int>()
    private var columnSpacing = 0

    fun countItemsPerScreen(columns: Int, orientation: Int): Int {
        val shortEdge = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            DisplayUtils.getScreenShortSide()
        } else {
            DisplayUtils.getScreenLongSide()
        }
        val longEdge = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            DisplayUtils.getScreenLongSide()
        } else {
            DisplayUtils.getScreenShortSide()
        }
        // Example, portrait 1080x2400 with 4 columns: 1080 / 4 = 270 and 2400 / 4 = 600, giving
        // 162000.
        val cellSize = shortEdge / columns
        val cellCountAlongLong = longEdge / columns
        return cellSize * cellCountAlongLong
    }

    fun getAdjustedColumnCount(columns: Int, mappedColumns: Boolean): Int {
        val rawCount = if (mappedColumns) {
            // With mappedColumns the argument is a mapped count: it is turned back into a portrait
            // key, translated, then mapped again.
            val best = findClosestColumnKey(columns)
            mapColumnsForType(best)
        } else {
            mapColumnsForType(columns)
        }
        return if (mappedColumns) {
            getMappedColumnCount(rawCount)
        } else {
            rawCount
        }
    }

    fun getGridColumnCount(columns: Int, mappedColumns: Boolean): Int {
        val rawCount = if (mappedColumns) {
            val best = findClosestColumnKey(columns)
            mapSpecialColumns(best)
        } else {
            mapSpecialColumns(columns)
        }
        return if (mappedColumns) {
            getMappedColumnCount(rawCount)
        } else {
            rawCount
        }
    }

    /**
     * Keys 2..8 are scanned in ascending order and each match overwrites bestKey, so the highest
     * matching key wins; a mapped value may lie up to 2 below or 1 above the target. Example with
     * 2→4 and 3→6: target 5 matches key 2, then key 3, so 3 is returned. With no match the target
     * itself comes back.
     */
    fun findClosestColumnKey(targetColumns: Int): Int {
        var bestKey = targetColumns
        for (col in 2..8) {
            val width = widthByColumns[col] ?: continue
            if (width == targetColumns) {
                bestKey = col
            } else if (width < targetColumns) {
                val diff = abs(targetColumns - width)
                if (diff <= 2) {
                    bestKey = col
                }
            } else if (width > targetColumns) {
                val diff = abs(targetColumns - width)
                if (diff <= 1) {
                    bestKey = col
                }
            }
        }
        return bestKey
    }

    fun getMappedColumnCount(width: Int): Int {
        return widthByColumns[width] ?: width
    }

    /**
     * The portrait column count whose mapped (landscape) count is the given one; the argument
     * itself when no key maps to it.
     */
    fun getPortraitColumnCount(mappedColumns: Int): Int {
        // Entries iterate in insertion order, which is ascending key order, so with duplicate
        // values the smallest key is returned.
        return widthByColumns.entries.firstOrNull { it.value == mappedColumns }?.key ?: mappedColumns
    }

    fun isColumnCountValid(target: Int, viewMode: Int): Boolean {
        if (viewMode == 0) {
            if (target in 2..8) return true
        } else {
            // Before init the map is empty, both are null and any non-zero viewMode is invalid.
            val minCols = widthByColumns[2]
            val maxCols = widthByColumns[8]
            if (
                minCols != null &&
                maxCols != null &&
                target >= minCols &&
                target <= maxCols
            ) return true
        }
        return false
    }

    private fun mapColumnsForType(columns: Int): Int {
        if (columns == 5) {
            return 3
        }
        return when (columns) {
            8 -> 5
            else -> if (ViewMode.isTimelineExpanded()) 2 else 3
        }
    }

    /**
     * Its results 3, 5 and 8 are keys filled in both fill modes, so the later lookup finds them.
     */
    private fun mapSpecialColumns(columns: Int): Int {
        return when (columns) {
            3 -> 5
            2 -> 3
            else -> 8
        }
    }

    fun computeItemSize(columns: Int, hintSide: Int = 0): Int {
        // The default hintSide of 0 is not ORIENTATION_PORTRAIT, so the short side is used;
        // columns must be non-zero. Example: short side 1080, spacing 4, 3 columns gives (1080 -
        // 8) / 3 = 357.
        val baseSize = if (hintSide == Configuration.ORIENTATION_PORTRAIT) {
            DisplayUtils.getScreenLongSide()
        } else {
            DisplayUtils.getScreenShortSide()
        }
        val totalSpacing = (columns - 1) * columnSpacing
        return (baseSize - totalSpacing) / columns
    }

    fun init(context: Context) {
        // Spacing is read before the map is filled because computeItemSize subtracts it; with the
        // example above, a long edge of 2400 / 357 stores 6 under key 3.
        columnSpacing = getDimensionPixelSize2(context, GalleryDataResIds.gridSpacing)
        val longEdge = DisplayUtils.getScreenLongSide()
        if (ViewMode.usesFixedColumnLevels()) {
            fillColumnMapExpanded(longEdge)
        } else {
            fillColumnMap(longEdge)
        }
        initialized = true
    }

    private fun getDimensionPixelSize2(context: Context, resId: Int): Int {
        return context.resources.getDimensionPixelSize(resId)
    }

    private fun fillColumnMap(longEdge: Int) {
        for (columns in 2..8) {
            val itemSize = computeItemSize(columns)
            widthByColumns[columns] = longEdge / itemSize
        }
    }

    /**
     * Only keys 2, 3, 5 and 8 are filled, so lookups of other counts return their argument.
     */
    private fun fillColumnMapExpanded(longEdge: Int) {
        widthByColumns[2] = longEdge / computeItemSize(2)
        widthByColumns[3] = longEdge / computeItemSize(3)
        widthByColumns[5] = longEdge / computeItemSize(5)
        widthByColumns[8] = longEdge / computeItemSize(8)
    }
}
