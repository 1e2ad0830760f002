/*
 * Stores an image as a Room entity row and passes it between components as a Parcelable, adding
 * only the orientation column to the shared media fields. Its parcel form is the base fields
 * followed by orientation, so writeToParcel and the parcel constructor must keep the same order.
 * The companion turns MediaStore image cursor rows into items through one shared
 * MediaCursorReader. Its synchronized methods keep readItem and release from running at the same
 * time on that reader's cached column indexes.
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

@Entity(tableName = "ImageItem")
open class ImageItem : MediaItem {

    @ColumnInfo(name = "orientation")
    var orientation: Int = 0

    constructor() : super(TYPE_IMAGE)

    @Ignore
    constructor(type: Int) : super(type)

    @Ignore
    constructor(other: ImageItem) : super(other) {
        orientation = other.orientation
    }

    @Ignore
    protected constructor(parcel: Parcel) : super(parcel) {
        // Orientation is read after the base constructor has consumed every MediaItem field, which
        // matches the order writeToParcel writes them.
        orientation = parcel.readInt()
    }

    override val contentUri: Uri
        get() = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    override fun copy(): ImageItem = ImageItem(this)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(orientation)
    }

    /**
     * Parcel creator, and the reader of MediaStore image rows: [projection] names the columns
     * that [readItem] reads; the column indexes are looked up once per cursor and dropped by
     * [release].
     */
    companion object CREATOR : Parcelable.Creator<ImageItem> {
        const val TYPE_IMAGE = 1

        /**
         * Query with these columns so that the reader finds every column it asks for. A column
         * left out reads as 0 or null instead of failing.
         */
        val projection: Array<String> = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.ORIENTATION
        )

        private val reader = MediaCursorReader()

        @Synchronized
        fun readItem(cursor: Cursor, trashed: Boolean = false): ImageItem? {
            val item = ImageItem()
            // A row with no positive id or no file path gives null instead of an item, so callers
            // must skip nulls.
            if (!reader.read(cursor, item)) return null
            item.orientation = reader.getInt(cursor, MediaStore.Images.Media.ORIENTATION)
            // This only sets the flag for rows read as trashed; with false the item keeps the
            // default of false.
            if (trashed) item.isRecycled = true
            return item
        }

        @Synchronized
        fun release() {
            // Call this after finishing a cursor so the reader drops its reference to that cursor
            // and its cached indexes.
            reader.release()
        }

        override fun createFromParcel(parcel: Parcel): ImageItem = ImageItem(parcel)

        override fun newArray(size: Int): Array<ImageItem?> = arrayOfNulls(size)
    }
}
