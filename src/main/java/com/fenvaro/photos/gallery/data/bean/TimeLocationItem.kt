/*
 * Carries a titled set of media with its total, image and video counts, a type, an optional cover
 * and a file size, and can pass through a Parcel.
 */
package com.fenvaro.photos.gallery.data.bean

import android.os.Parcel
import android.os.Parcelable

data class TimeLocationItem(
    var title: String? = null,
    var count: Int = 0,
    var imageCount: Int = 0,
    var videoCount: Int = 0,
    var type: Int = 0,
    var cover: MediaItem? = null,
    var mediaList: MutableList<MediaItem> = ArrayList(),
    var fileSize: Long = 0
) : Parcelable {
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        count = parcel.readInt()
        imageCount = parcel.readInt()
        videoCount = parcel.readInt()
        type = parcel.readInt()
        // A 1 or 0 marker written before the cover tells the reader whether one follows; mediaList
        // is never written, so it comes back empty.
        if (parcel.readInt() == 1) {
            cover = parcel.readParcelable(MediaItem::class.java.classLoader)
        }
        fileSize = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(count)
        parcel.writeInt(imageCount)
        parcel.writeInt(videoCount)
        parcel.writeInt(type)
        parcel.writeInt(if (cover == null) 0 else 1)
        cover?.let {
            parcel.writeParcelable(it, flags)
        }
        // fileSize goes last, after the optional cover, and the Parcel constructor reads it at
        // that same point.
        parcel.writeLong(fileSize)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TimeLocationItem> {
        override fun createFromParcel(parcel: Parcel): TimeLocationItem {
            return TimeLocationItem(parcel)
        }

        override fun newArray(size: Int): Array<TimeLocationItem?> {
            return arrayOfNulls(size)
        }
    }
}
