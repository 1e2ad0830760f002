/*
 * Stores a video as a Room entity row and a Parcelable, adding duration and resolution to the
 * shared media fields. Its parcel form is the base fields followed by duration and then
 * resolution, an order that both writeToParcel and the parcel constructor rely on. The companion
 * reads MediaStore video rows through one shared MediaCursorReader. readItem and release are
 * synchronized so that they never work on that reader at the same time.
 */
package com.fenvaro.photos.gallery.data.bean

import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore

@Entity(tableName = "VideoItem")
open class VideoItem : MediaItem {

    @ColumnInfo(name = "duration")
    var duration: Long = 0

    @ColumnInfo(name = "resolution")
    var resolution: String? = null

    constructor() : super(TYPE_VIDEO)

    @Ignore
    constructor(type: Int) : super(type)

    @Ignore
    constructor(other: VideoItem) : super(other) {
        // These are copied after the base constructor has copied every MediaItem field.
        duration = other.duration
        resolution = other.resolution
    }

    @Ignore
    protected constructor(parcel: Parcel) : super(parcel) {
        // The subclass fields are read only after the base constructor has consumed every
        // MediaItem field.
        duration = parcel.readLong()
        resolution = parcel.readString()
    }

    override val contentUri: Uri
        get() = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

    override fun copy(): VideoItem = VideoItem(this)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeLong(duration)
        dest.writeString(resolution)
    }

    /**
     * Parcel creator, and the reader of MediaStore video rows: [projection] names the columns
     * that [readItem] reads; the column indexes are looked up once per cursor and dropped by
     * [release].
     */
    companion object CREATOR : Parcelable.Creator<VideoItem> {
        const val TYPE_VIDEO = 2

        /**
         * Duration and resolution must stay in this projection, because a column left out makes
         * readItem set 0 and null without any error.
         */
        val projection: Array<String> = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION
        )

        private val reader = MediaCursorReader()

        @Synchronized
        fun readItem(cursor: Cursor, trashed: Boolean = false): VideoItem? {
            val item = VideoItem()
            // A row without a positive id or a file path yields null, so callers must skip nulls.
            if (!reader.read(cursor, item)) return null
        // A missing or NULL duration reads as 0, and a missing resolution reads as null.
        item.duration = reader.getLong(cursor, MediaStore.Video.Media.DURATION)
        item.resolution = reader.getString(cursor, MediaStore.Video.Media.RESOLUTION)
            // This only sets the flag for rows read as trashed; with false the item keeps the
            // default of false.
            if (trashed) item.isRecycled = true
            return item
        }

        @Synchronized
        fun release() {
            // Call this when done with a cursor so the reader drops its reference to it and its
            // cached indexes.
            reader.release()
        }

        override fun createFromParcel(parcel: Parcel): VideoItem = VideoItem(parcel)

        override fun newArray(size: Int): Array<VideoItem?> = arrayOfNulls(size)
    }
}
