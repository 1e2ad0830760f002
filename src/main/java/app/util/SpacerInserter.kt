/*
 * Copies a flat gallery list and inserts SpacerItem entries at roughly regular steps. Each spacer
 * is placed at a grid row start or at a section boundary. insertSpacers picks sample positions and
 * asks findGroupStart where each spacer belongs. Both work on the growing result list, so each
 * insertion shifts later entries by one.
 */
package app.util

import model.SpacerItem
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem

object SpacerInserter {
    /**
     * Scans up and down for the nearest header or spacer around position. When the block after
     * position holds at least spanCount items, it returns the index where the next grid row
     * begins. Example: header at 0, position 5, spanCount 4 gives sv 5, and 5 + 4 - 4 % 4 = 9.
     */
    private fun findGroupStart(mediaList: List<GalleryItem>, spanCount: Int, position: Int): Int {
        val size = mediaList.size
        var index = position
        var start = -1
        // 往上查找是否有标题
        while (index >= 0) {
            // Post-decrement makes start = index + 1 land on the header itself, not the item after
            // it.
            val item = mediaList[index--]
            if (item is TimeLineGroupItem || item is SpacerItem) {
                start = index + 1
                break
            }
        }
        index = position
        var end = -1
        // 往下查找到标题为止
        while (index < size) {
            // Post-increment makes end = index - 1 the index of the next header or spacer.
            val item = mediaList[index++]
            if (item is TimeLineGroupItem || item is SpacerItem) {
                end = index - 1
                break
            }
        }
        if (end == -1) {
            end = size - 1
        }
        // 优化，如果是下一个标题则不用处理
        // 区间元素数量如果低于列数时，处理方式为末尾占位
        if (end != position + 1 && end - position >= spanCount) {
            // Reached only when the boundary is not directly after position and at least spanCount
            // items follow. Otherwise end stays at the next header's index, or at size - 1 when
            // there is none.
            val sv = position - start
            end = position + spanCount - (sv - 1) % spanCount
        }
        return end
    }

    /**
     * 按步长插入占位元素，最多处理10个位置
     */
    fun insertSpacers(mediaList: List<GalleryItem>, stepLength: Int, spanCount: Int): List<GalleryItem> {
        val result = ArrayList<GalleryItem>()
        result.addAll(mediaList)
        val size = result.size
        // A zero step returns the plain copy; otherwise the step of zero would make step() throw.
        if (stepLength == 0) 
            return result
        // A list shorter than one step only gets a single trailing spacer.
        if (size < stepLength) {
            val space = SpacerItem()
            result.add(space)
        } else {
            // Samples start at half a step and advance by one and a half steps: stepLength 20
            // gives positions 10, 40, 70 and so on.
            val min = stepLength * 0.5f
            val max = stepLength * 1.5f
            var count = 0
            for (p in (min.toInt() until size).step(max.toInt())) {
                // p is 0 only when stepLength is 1, since 0.5 truncates to 0.
                if (p == 0) continue
                if (count >= 10) {
                    break
                }
                count++
                val index = findGroupStart(result, spanCount, p)
                // Only indices inside the original size are used, and the spacer takes the
                // timestamp of the item now at p.
                if (index >= 0 && index < size) {
                    val space = SpacerItem()
                    space.setIndex(index)
                    space.setMedia(result[p].getTimestamp())
                    result.add(index, space)
                }
            }
        }
        return result
    }
}
