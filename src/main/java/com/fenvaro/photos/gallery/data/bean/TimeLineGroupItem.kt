/*
 * Extends GroupItem with a type defaulting to 2, a count and expanded and selected flags, and can
 * be built from a cover item, from a Parcel or as a copy.
 */
package com.fenvaro.photos.gallery.data.bean

import android.os.Parcel
import android.os.Parcelable

class TimeLineGroupItem : GroupItem {
    var type: Int = 2
    var count = 0
    var isExpanded = false
    var isSelected = false

    /**
     * Copies the cover's date and location fields after GroupItem's setup.
     */
    constructor(cover: MediaItem) : super(cover) {
        mDay = cover.mDay
        mYear = cover.mYear
        mMonth = cover.mMonth
        mWeek = cover.mWeek
        mMonthDay = cover.mMonthDay
        mLatitude = cover.mLatitude
        mLongitude = cover.mLongitude
    }

    constructor()

    /**
     * GroupItem's fields come first, then these four, mirroring writeToParcel; booleans travel as
     * 1 or 0.
     */
    constructor(parcel: Parcel) : super(parcel) {
        type = parcel.readInt()
        count = parcel.readInt()
        isExpanded = parcel.readInt() == 1
        isSelected = parcel.readInt() == 1
    }

    /**
     * Only GroupItem's copy constructor runs, so the copy's type, count and flags start at 2, 0
     * and false; clone() goes through here.
     */
    constructor(groupItem: TimeLineGroupItem) : super(groupItem)

    fun isContentEqual(timeLineGroupItem: TimeLineGroupItem): Boolean {
        // count, isExpanded and isSelected are left out, so groups differing only there compare
        // equal.
        return mKey == timeLineGroupItem.mKey &&
                type == timeLineGroupItem.type &&
                mWeek == timeLineGroupItem.mWeek &&
                mMonthDay == timeLineGroupItem.mMonthDay &&
                mLongitude == timeLineGroupItem.mLongitude &&
                mLatitude == timeLineGroupItem.mLatitude
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(type)
        parcel.writeInt(count)
        parcel.writeInt(if (isExpanded) 1 else 0)
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun clone(): Any {
        return TimeLineGroupItem(this)
    }

    companion object CREATOR : Parcelable.Creator<TimeLineGroupItem> {
        override fun createFromParcel(parcel: Parcel): TimeLineGroupItem {
            return TimeLineGroupItem(parcel)
        }

        override fun newArray(size: Int): Array<TimeLineGroupItem?> {
            return arrayOfNulls(size)
        }
    }

}
