/*
 * Turns a media list into a flat timeline: items are bucketed under a day, month or year key, each
 * bucket gets a header group, and the result lists every header followed by its items. One pass
 * fills a sorted group list and sorted per-key item lists by binary-search insertion. A second
 * pass stamps each header's type and count while flattening. Both collections are fields that each
 * call adds to without clearing.
 */
package app.timeline

import app.gallery.util.LogUtils
import app.gallery.util.MediaFilter
import app.gallery.util.TimeFormatter
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap
import java.util.Collections

class TimelineClassifier(private val mMediaItems: List<MediaItem>) {

    private val timelineGroups = ArrayList<TimeLineGroupItem>()
    private val classifiedMap = ArrayListValuedHashMap<String, MediaItem>()

    @Suppress("RedundantSamConstructor")
    fun buildTimelineList(mode: Int): List<GalleryItem> {
        val start = System.currentTimeMillis()
        val result = ArrayList<GalleryItem>()
        // Reverses TimeLineGroupItem's own compareTo; a null on either side counts as less.
        val comparator = Comparator<TimeLineGroupItem> { p0, p1 ->
            if (p0 == null || p1 == null) -1 else p1.compareTo(p0)
        }
        for (item in mMediaItems) {
            if (MediaFilter.isExcluded(item)) {
                continue
            }
            // Mode 0 buckets by day, 1 by month and any other value by year; items with no key are
            // skipped.
            val key: String? = when (mode) {
                0 -> item.getDayKey()
                1 -> item.getMonthKey()
                else -> item.getYearKey()
            }
            if (key == null) continue
            val list = classifiedMap[key]
            // An empty list means the key is new, so this item seeds the bucket and the header is
            // built from it.
            if (list.isEmpty()) {
                classifiedMap.put(key, item)
                val group = TimeLineGroupItem(item)
                val todayVisible = TimeFormatter.isSameDay(group.getTimestamp())
                val defaultSelect = TimeFormatter.isYesterday(group.getTimestamp())
                group.isExpanded = todayVisible
                group.isSelected = defaultSelect
                // A negative result encodes the insertion point as -(point) - 1, so -3 gives 3 - 1
                // = index 2; a non-negative result means an equal group exists and nothing is
                // added.
                val index = Collections.binarySearch<TimeLineGroupItem>(timelineGroups, group, comparator)
                if (index < 0) {
                    val insertIndex = Math.abs(index) - 1
                    timelineGroups.add(insertIndex, group)
                }
            } else {
                // The list returned by the multimap writes through to it, so inserting here grows
                // the bucket; items equal under MediaItem.comparator are dropped.
                val index = Collections.binarySearch(list, item, MediaItem.comparator)
                if (index < 0) {
                    val insertIndex = Math.abs(index) - 1
                    list.add(insertIndex, item)
                }
            }
        }
        LogUtils.logDebug("ProcessTimer", " process  " + ((System.currentTimeMillis()) - start))
        // Emits groups in sorted order, header first, and records the bucket size on the header.
        for (item in timelineGroups) {
            item.type = mode
            val key: String? = when (mode) {
                0 -> item.getDayKey()
                1 -> item.getMonthKey()
                else -> item.getYearKey()
            }
            val l = classifiedMap[key]
            result.add(item)
            result.addAll(l)
            item.count = l.size
        }
        return result
    }
}
