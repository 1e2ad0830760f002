package com.fenvaro.photos.gallery.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Abstract item with an optional cover media item.
 * Parcelable and cloneable.
 */
abstract class GroupItem : GalleryItem, Parcelable, Cloneable {
    var cover: MediaItem? = null

    constructor() : super()

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Layout: a flag and value for taken time, a flag and value for added time, then modified
     * time, then a flag and the cover. The Parcel constructor reads the same order, and subclasses
     * append their fields after it.
     */
    open override fun writeToParcel(dest: Parcel, flags: Int) {
        val dateTaken: Long
        val dateAdded: Long
        val dateModified: Long
        dateTaken = timeTaken
        dest.writeInt(if (dateTaken != null) 1 else 0)
        if (dateTaken != null) {
            dest.writeLong(dateTaken!!)
        }
        dateAdded = timeAdded
        dest.writeInt(if (dateAdded != null) 1 else 0)
        if (dateAdded != null) {
            dest.writeLong(dateAdded!!)
        }
        dateModified = timeModified
        dest.writeLong(dateModified)
        dest.writeInt(if (cover == null) 0 else 1)
        if (cover != null) {
            dest.writeParcelable(cover, flags)
        }
    }

    /**
     * Recreate the object from a parcel.
     *
     * @param parcel Parcel to read from
     */
    constructor(parcel: Parcel) : this() {
        // A zero flag leaves the time unset. Any positive flag means a long follows.
        if (parcel.readInt() > 0) {
            timeTaken = parcel.readLong()
        }

        if (parcel.readInt() > 0) {
            timeAdded = parcel.readLong()
        }

        timeModified = parcel.readLong()

        if (parcel.readInt() > 0) {
            // MediaItem's class loader is passed so the parcelled cover class can be resolved.
            cover = parcel.readParcelable(MediaItem::class.java.classLoader)
        }
    }

    /**
     * Build an `GroupItem` from a `MediaItem`.
     *
     * @param cover Cover media item to use for this group item
     */
    constructor(cover: MediaItem) : this() {
        this.cover = cover
    }

    /**
     * Copy constructor.
     *
     * @param other the other object
     */
    constructor(other: GroupItem) : this() {
        timeTaken = other.timeTaken
        timeAdded = other.timeAdded
        timeModified = other.timeModified
        // The cover is shared by reference with the source item, not duplicated.
        cover = other.cover
    }
}
