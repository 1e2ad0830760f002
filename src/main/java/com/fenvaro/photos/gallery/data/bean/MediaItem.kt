/*
 * Holds one image or video as both a set of Room columns and a Parcelable, plus helpers to reach
 * its MediaStore row. Subclasses supply the MediaStore table through contentUri and a copy of the
 * same kind, and they append their own fields after the base parcel fields. Setting any of the
 * three dates recomputes the inherited day fields. The timestamp used for sorting and grouping
 * prefers the taken time in milliseconds over the added and modified times, which are scaled up
 * from seconds. Identity is the class, id and file path, shared by equals, hashCode, key and
 * isSameAs.
 */
package com.fenvaro.photos.gallery.data.bean

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.provider.MediaStore
import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.util.Comparator
import java.io.File

/**
 * One image or video: its MediaStore row plus the gallery's own state (favourite, private,
 * recycle bin, label, place and date fields). Columns follow the "cgallery-db" schema.
 */
abstract class MediaItem : GalleryItem {

    /**
     * With autoGenerate, Room treats 0 as unset on insert and assigns a value; items read from
     * MediaStore already carry their row id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Int = 0

    /** Each of the three times keeps the day fields (year, month, day) on the item's day. */
    @ColumnInfo(name = "datetaken")
    var dateTaken: Long = 0
        set(value) {
            field = value
            // The day fields follow getTimestamp, not this field alone. For example, with
            // dateTaken 0 and dateAdded 60, setDay gets 60000 ms.
            setDay(getTimestamp())
        }

    @ColumnInfo(name = "date_added")
    var dateAdded: Long = 0
        set(value) {
            field = value
            setDay(getTimestamp())
        }

    @ColumnInfo(name = "date_modified")
    var dateModified: Long = 0
        set(value) {
            field = value
            setDay(getTimestamp())
        }

    @ColumnInfo(name = "title")
    var title: String? = null

    @ColumnInfo(name = "_display_name")
    var fileName: String? = null

    @ColumnInfo(name = "mime_type")
    var mimeType: String? = null

    @ColumnInfo(name = "width")
    var width: Int = 0

    @ColumnInfo(name = "height")
    var height: Int = 0

    @ColumnInfo(name = "_size")
    var size: Long = 0

    @ColumnInfo(name = "_data")
    var filePath: String? = null

    @ColumnInfo(name = "bucket_id")
    var bucketId: Int = 0

    @ColumnInfo(name = "bucket_display_name")
    var bucketName: String? = null

    @ColumnInfo(name = "latitude")
    var latitude: Double = 0.0

    @ColumnInfo(name = "longitude")
    var longitude: Double = 0.0

    @ColumnInfo(name = "favorite")
    var isFavorite: Boolean = false

    @ColumnInfo(name = "private")
    var isPrivate: Boolean = false

    @ColumnInfo(name = "privatePath")
    var privatePath: String? = null

    @ColumnInfo(name = "recycled")
    var isRecycled: Boolean = false

    @ColumnInfo(name = "recycledDate")
    var recycledDate: Long = 0

    @ColumnInfo(name = "recycleBinPath")
    var recycleBinPath: String? = null

    @ColumnInfo(name = "address")
    var address: String? = null

    @ColumnInfo(name = "admin")
    var admin: String? = null

    @ColumnInfo(name = "locality")
    var locality: String? = null

    @ColumnInfo(name = "thoroughfare")
    var thoroughfare: String? = null

    @ColumnInfo(name = "countryName")
    var countryName: String? = null

    @ColumnInfo(name = "clickTimes")
    var clickTimes: Int = 0

    @ColumnInfo(name = "label")
    var label: String? = null

    @ColumnInfo(name = "mediaYear")
    var year: String? = null

    @ColumnInfo(name = "mediaMonth")
    var yearMonth: String? = null

    @ColumnInfo(name = "mediaDay")
    var dateMedium: String? = null

    @ColumnInfo(name = "mediaTimelineMonth")
    var monthYear: String? = null

    /** 1 image, 2 video (the picker's type bits). */
    @Ignore
    var mediaType: Int = 0

    /**
     * No date is set here, so the day fields stay 0 until a date setter runs.
     */
    constructor(type: Int) : super() {
        mediaType = type
    }

    constructor(other: MediaItem) : this(other.mediaType) {
        // copyFrom assigns through the date setters, so the copy's day fields are recomputed too.
        copyFrom(other)
    }

    /**
     * mediaType is read first because the primary constructor needs it, and every read below must
     * follow the order in writeToParcel.
     */
    protected constructor(parcel: Parcel) : this(parcel.readInt()) {
        id = parcel.readInt()
        dateTaken = parcel.readLong()
        dateAdded = parcel.readLong()
        dateModified = parcel.readLong()
        title = parcel.readString()
        fileName = parcel.readString()
        mimeType = parcel.readString()
        width = parcel.readInt()
        height = parcel.readInt()
        size = parcel.readLong()
        filePath = parcel.readString()
        bucketId = parcel.readInt()
        bucketName = parcel.readString()
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
        // Booleans travel as ints with 1 for true, and any other value reads as false.
        isFavorite = parcel.readInt() == 1
        isPrivate = parcel.readInt() == 1
        privatePath = parcel.readString()
        isRecycled = parcel.readInt() == 1
        recycledDate = parcel.readLong()
        recycleBinPath = parcel.readString()
        address = parcel.readString()
        admin = parcel.readString()
        locality = parcel.readString()
        thoroughfare = parcel.readString()
        countryName = parcel.readString()
        clickTimes = parcel.readInt()
        label = parcel.readString()
        year = parcel.readString()
        yearMonth = parcel.readString()
        dateMedium = parcel.readString()
        monthYear = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // mediaType is written first so that the parcel constructor can hand it to the primary
        // constructor before reading the rest.
        dest.writeInt(mediaType)
        dest.writeInt(id)
        dest.writeLong(dateTaken)
        dest.writeLong(dateAdded)
        dest.writeLong(dateModified)
        dest.writeString(title)
        dest.writeString(fileName)
        dest.writeString(mimeType)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeLong(size)
        dest.writeString(filePath)
        dest.writeInt(bucketId)
        dest.writeString(bucketName)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeInt(if (isFavorite) 1 else 0)
        dest.writeInt(if (isPrivate) 1 else 0)
        dest.writeString(privatePath)
        dest.writeInt(if (isRecycled) 1 else 0)
        dest.writeLong(recycledDate)
        dest.writeString(recycleBinPath)
        dest.writeString(address)
        dest.writeString(admin)
        dest.writeString(locality)
        dest.writeString(thoroughfare)
        dest.writeString(countryName)
        dest.writeInt(clickTimes)
        dest.writeString(label)
        dest.writeString(year)
        dest.writeString(yearMonth)
        dest.writeString(dateMedium)
        dest.writeString(monthYear)
    }

    override fun describeContents(): Int = 0

    /**
     * Copies every column but not mediaType, which the constructor has already set. Of the
     * GalleryItem fields, only the day fields change, because the date setters recompute them.
     */
    protected fun copyFrom(other: MediaItem) {
        id = other.id; dateTaken = other.dateTaken; dateAdded = other.dateAdded
        dateModified = other.dateModified; title = other.title; fileName = other.fileName
        mimeType = other.mimeType; width = other.width; height = other.height; size = other.size
        filePath = other.filePath; bucketId = other.bucketId; bucketName = other.bucketName
        latitude = other.latitude; longitude = other.longitude; isFavorite = other.isFavorite
        isPrivate = other.isPrivate; privatePath = other.privatePath; isRecycled = other.isRecycled
        recycledDate = other.recycledDate; recycleBinPath = other.recycleBinPath
        address = other.address; admin = other.admin; locality = other.locality
        thoroughfare = other.thoroughfare; countryName = other.countryName
        clickTimes = other.clickTimes; label = other.label; year = other.year
        yearMonth = other.yearMonth; dateMedium = other.dateMedium; monthYear = other.monthYear
    }

    // ----- identity and paths -----

    /** The MediaStore table this item belongs to (images or videos). */
    abstract val contentUri: Uri

    /** A copy of the same kind, with every field. */
    abstract fun copy(): MediaItem

    val mediaId: Long
        get() = id.toLong()

    /** The item's MediaStore row. */
    open val uri: Uri?
        get() = ContentUris.withAppendedId(contentUri, id.toLong())

    /**
     * getUri and getMediaUri both go through getContentUri, so a subclass that overrides it
     * changes all three.
     */
    fun getUri(context: Context?): Uri? = getContentUri(context)

    open fun getContentUri(context: Context? = null): Uri? = uri

    fun getMediaUri(context: Context? = null): Uri? = getContentUri(context)

    /**
     * Gives a file URI built from the path, or null when there is no path.
     */
    open val fileUri: Uri?
        get() = filePath?.let { Uri.fromFile(File(it)) }

    var path: String?
        get() = filePath
        set(value) {
            filePath = value
        }

    var displayName: String?
        get() = fileName
        set(value) {
            fileName = value
        }

    /**
     * This is the folder holding the file; for example, /sdcard/DCIM/Camera/a.jpg gives
     * /sdcard/DCIM/Camera.
     */
    val parentPath: String?
        get() = filePath?.let { File(it).parent }

    /**
     * When MediaStore gave no bucket name, this falls back to the parent folder's name, which is
     * Camera for the path above.
     */
    val albumName: String?
        get() = bucketName ?: parentPath?.let { File(it).name }

    /** An animated picture (GIF), which the detail screens show on a page of its own kind. */
    fun isAlternate(): Boolean = mimeType == "image/gif"

    /**
     * The classes must match exactly, so an image and a video with the same id and path are not
     * the same.
     */
    fun isSameAs(other: MediaItem?): Boolean =
        other != null && other.javaClass == javaClass && other.id == id && other.filePath == filePath

    /**
     * Unlike the base key, this uses no dates, so a row read again with new times keeps its key.
     */
    override val key: String
        get() = "${javaClass.simpleName}:$id:$filePath"

    /**
     * The taken time is used as it is, while the added and modified times are multiplied by 1000.
     * For example, dateAdded 60 with no taken time gives 60000.
     */
    override fun getTimestamp(): Long = when {
        dateTaken > 0 -> dateTaken
        dateAdded > 0 -> dateAdded * 1000
        else -> dateModified * 1000
    }

    /**
     * The stored day, month and year labels win over formatting the timestamp, so while they are
     * set, changing a date does not move the item to another group.
     */
    override fun getDayKey(): String = dateMedium ?: super.getDayKey()

    override fun getMonthKey(): String = yearMonth ?: super.getMonthKey()

    override fun getYearKey(): String = year ?: super.getYearKey()

    /** The row values MediaStore takes for this item. */
    open fun toContentValues(): ContentValues = ContentValues().apply {
        // The id is included so that the values match the existing row. Gallery-only fields such
        // as place, favourite and recycle state are left out.
        put(MediaStore.MediaColumns._ID, id)
        put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken)
        put(MediaStore.MediaColumns.DATE_ADDED, dateAdded)
        put(MediaStore.MediaColumns.DATE_MODIFIED, dateModified)
        put(MediaStore.MediaColumns.TITLE, title)
        put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        put(MediaStore.MediaColumns.WIDTH, width)
        put(MediaStore.MediaColumns.HEIGHT, height)
        put(MediaStore.MediaColumns.SIZE, size)
        put(MediaStore.MediaColumns.DATA, filePath)
        put(MediaStore.MediaColumns.BUCKET_ID, bucketId)
        put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucketName)
    }

    fun notifyChange(resolver: ContentResolver) {
        // This does nothing when uri is null. A null observer means that no observer is left out
        // of the notification.
        uri?.let { resolver.notifyChange(it, null) }
    }

    /** Deletes the MediaStore row; true when a row went. */
    open fun delete(resolver: ContentResolver): Boolean {
        val target = uri ?: return false
        // Deletes by the row URI with no selection, so at most this one row goes. It returns false
        // when no row matched.
        return resolver.delete(target, null, null) > 0
    }

    /**
     * equals and hashCode both rest on the id and file path, and equals also requires the same
     * class, so equal items always share a hash.
     */
    override fun equals(other: Any?): Boolean = other is MediaItem && isSameAs(other)

    override fun hashCode(): Int = 31 * id + (filePath?.hashCode() ?: 0)

    companion object {
        /** Newest first: taken time, then id. */
        @JvmStatic
        val comparator: Comparator<MediaItem> = Comparator { lhs, rhs ->
            val c = rhs.getTimestamp().compareTo(lhs.getTimestamp())
            // When timestamps are equal, the larger id comes first, which gives a fixed order.
            if (c != 0) c else rhs.id.compareTo(lhs.id)
        }

        @JvmStatic
        fun comparator(): Comparator<MediaItem> = comparator
    }
}
