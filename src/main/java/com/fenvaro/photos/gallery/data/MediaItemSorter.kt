/*
 * Base class that gives subclasses descending-order comparators and a binary search over MediaItem
 * lists keyed on dateAdded; subclasses implement sortItems.
 */
package com.fenvaro.photos.gallery.data

import com.fenvaro.photos.gallery.data.bean.MediaItem
import java.util.Collections
import java.util.Comparator

//T item类型
abstract class MediaItemSorter<T : Comparable<T>> {

    /**
     * Reverses natural order: with lhs 3 and rhs 5, 5.compareTo(3) is positive, so 5 sorts first.
     */
    protected val comparator: Comparator<T> = Comparator { lhs, rhs ->
        if (rhs != null && lhs != null) {
            rhs.compareTo(lhs)
        } else {
            -1
        }
    }

    private val mediaItemComparator: Comparator<MediaItem> = Comparator { lhs, rhs ->
        if (rhs != null && lhs != null) {
            rhs.dateAdded.compareTo(lhs.dateAdded)
        } else {
            -1
        }
    }

    private var parent: MediaItemSorter<T>? = null

    open fun getParent(): MediaItemSorter<T>? {
        return parent
    }

    private var items: List<T>? = null

    /**
     * 给item排序
     * */
    abstract fun sortItems(items: List<T>): List<T>

    /**
     * 在 data 中二分查找 item 的位置
     * */
    protected fun binarySearchItem(data: List<MediaItem>, item: MediaItem): Int {
        // The result is only valid if data is already sorted newest-first by dateAdded; a missing
        // item gives -(insertionPoint) - 1.
        return Collections.binarySearch(data, item, mediaItemComparator)
    }

    /**
     * 设置 item 列表
     * */
    fun setItems(items: List<T>?) {
        this.items = items
    }
}
