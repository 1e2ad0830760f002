package com.fenvaro.photos.gallery.data.bean

import android.os.Parcelable
import androidx.room.Ignore
import app.gallery.util.TimeFormatter
import java.util.Calendar
import java.util.GregorianCalendar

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

    /**
     * Taken time when known, else added time, else modified time (ms); an item with none of them
     * (a group, which copies its cover's day fields) dates from the start of that day.
     */
    open fun getTimestamp(): Long = when {
        timeTaken > 0 -> timeTaken
        timeAdded > 0 -> timeAdded
        timeModified > 0 || mYear == 0 -> timeModified
        else -> GregorianCalendar(mYear, mMonth, mMonthDay).timeInMillis
    }

    /** Sets the day fields (year, month, day of month, day of year, week) to the day of [time] (ms). */
    protected fun setDay(time: Long) {
        val day = Calendar.getInstance().apply { timeInMillis = time }
        mYear = day[Calendar.YEAR]
        mMonth = day[Calendar.MONTH]
        mMonthDay = day[Calendar.DAY_OF_MONTH]
        mDay = day[Calendar.DAY_OF_YEAR]
        mWeek = day[Calendar.WEEK_OF_YEAR]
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
