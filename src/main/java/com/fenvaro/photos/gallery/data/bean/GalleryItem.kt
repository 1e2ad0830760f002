package com.fenvaro.photos.gallery.data.bean

import android.os.Parcelable
import androidx.room.Ignore
import app.gallery.util.TimeFormatter

/**
 * Base of everything the gallery lists: media items and their groups. Sorts newest first by
 * [getTimestamp]; the date keys group items by day, month or year.
 */
abstract class GalleryItem : Comparable<GalleryItem>, Parcelable {

    @Ignore
    var timeTaken: Long = 0

    @Ignore
    var timeAdded: Long = 0

    @Ignore
    var timeModified: Long = 0

    @Ignore
    var groupTitle: String? = null

    @Ignore
    var mDay: Int = 0

    @Ignore
    var mYear: Int = 0

    @Ignore
    var mMonth: Int = 0

    @Ignore
    var mWeek: Int = 0

    @Ignore
    var mMonthDay: Int = 0

    @Ignore
    var mLatitude: Double = 0.0

    @Ignore
    var mLongitude: Double = 0.0

    @Ignore
    var mKey: String? = null

    open val key: String
        get() = mKey ?: "${javaClass.simpleName}:${getTimestamp()}"

    open val groupId: Long
        get() = getTimestamp()

    /** Taken time when known, else added time, else modified time (ms). */
    open fun getTimestamp(): Long = when {
        timeTaken > 0 -> timeTaken
        timeAdded > 0 -> timeAdded
        else -> timeModified
    }

    open fun getDayKey(): String = TimeFormatter.formatDateMedium(getTimestamp())

    open fun getMonthKey(): String = TimeFormatter.formatYearMonth(getTimestamp())

    open fun getYearKey(): String = TimeFormatter.formatYear(getTimestamp())

    /** 0 = day, 1 = month, other = year. */
    fun getGroupKey(type: Int): String = when (type) {
        0 -> getDayKey()
        1 -> getMonthKey()
        else -> getYearKey()
    }

    fun groupKey(mode: Int): String? = getGroupKey(mode)

    val dayTitle: String
        get() = getDayKey()

    val monthTitle: String
        get() = TimeFormatter.formatMonthYear(getTimestamp())

    val yearTitle: String
        get() = getYearKey()

    override fun compareTo(other: GalleryItem): Int {
        return other.getTimestamp().compareTo(getTimestamp())
    }
}
