/*
 * Holds one album's type, display name, folder and running image and video counts, and can be
 * built empty, from explicit counts, from a cover MediaItem, by copy or from a Parcel. The counts
 * live in AtomicIntegers that callers bump through the increment methods while tallying media, and
 * itemCount sums them for equals and sorting. writeToParcel appends fields after GroupItem's in
 * the order the Parcel constructor reads them back. getLocalizedName turns built-in types and
 * known folders into string resources.
 */
package com.fenvaro.photos.gallery.data.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import album.AlbumInfo
import com.fenvaro.photos.gallery.data.GalleryStrings
import app.gallery.util.StoragePaths
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * Album entry with its type, name, folder and image/video counts.
 */
open class AlbumItem : GroupItem, AlbumInfo {

    var isHidden: Boolean = false
    var isFavorite: Boolean = false
    var dateModified: Long = 0
    var dateAdded: Long = 0

    /**
     * Both counters stay null after the no-arg constructor, so itemCount, the increment methods,
     * the copy constructor and writeToParcel throw NullPointerException on such an item.
     */
    private var imageCount: AtomicInteger? = null
    private var videoCount: AtomicInteger? = null

    /**
     * Set only by constructors; getLocalizedName gives fixed names to codes 1 to 6 and 8, and
     * special-cases 18.
     */
    var type: Int = 0
        private set
    var displayName: String? = null
    var folderPath: String? = null

    constructor() : super()

    constructor(
        type: Int, displayName: String?, folderPath: String?, imageCount: AtomicInteger,
        videoCount: AtomicInteger
    ) : this() {
        this.type = type
        this.displayName = displayName
        this.folderPath = folderPath
        // The counters are stored by reference, so increments made here also show in the caller's
        // AtomicInteger objects, and the reverse.
        this.imageCount = imageCount
        this.videoCount = videoCount
    }

    /**
     * Goes through the copy constructor, which gives the clone fresh counters, so counting on the
     * clone leaves the original unchanged; the cover reference is shared through GroupItem's copy
     * constructor.
     */
    override fun clone(): AlbumItem {
        return AlbumItem(this)
    }

    /**
     * Copy constructor.
     *
     * @param other the other object
     */
    constructor(other: AlbumItem) : super(other) {
        type = other.type
        displayName = other.displayName
        folderPath = other.folderPath
        isFavorite = other.isFavorite
        imageCount = AtomicInteger(other.imageCount!!.get())
        videoCount = AtomicInteger(other.videoCount!!.get())
    }

    /**
     * Build an `AlbumItem` from a `MediaItem`.
     *
     * @param cover Cover media item to use for this album item
     */
    constructor(cover: MediaItem) : super(cover) {
        type = cover.mediaType
        displayName = cover.albumName
        // Folder is the parent directory of the cover's file, for example "/sdcard/DCIM/a.jpg"
        // gives "/sdcard/DCIM", and it is null when the cover has no path.
        folderPath = if (cover.filePath != null) File(cover.filePath!!).parent else null

        imageCount = AtomicInteger(0)
        videoCount = AtomicInteger(0)
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Reads in exactly the order writeToParcel writes, after GroupItem's fields.
        type = parcel.readInt()
        displayName = parcel.readString()
        folderPath = parcel.readString()
        imageCount = AtomicInteger(parcel.readInt())
        videoCount = AtomicInteger(parcel.readInt())
        isFavorite = parcel.readInt() == 1
    }

    open override fun equals(other: Any?): Boolean {
        if (other !is AlbumItem) return false
        if (other.type == 5) return false
        // Only type and total count are compared, so two type-7 albums with 3 images plus 1 video
        // and with 2 plus 2 are equal, since both total 4; name and folder are ignored.
        return if (other.type != type || other.itemCount != itemCount) false else true
    }

    override fun hashCode(): Int {
        // Only type is used: equal items always share it, and it does not change as counts grow.
        return type
    }

    val parentPath: String?
        get() = folderPath

    open val title: String?
        get() = displayName

    open val itemCount: Int
        get() {
            return imageCount!!.get() + videoCount!!.get()
        }


    // Built-in album types and well-known folders use fixed string resources; other albums show their display name.
    fun getLocalizedName(context: Context): String? {
        var localized: String? = null
        if (type == 1) {
            localized = context.resources.getString(GalleryStrings.ALL_MEDIA)
        } else if (type == 2) {
            localized = context.resources.getString(GalleryStrings.FAVORITES)
        } else if (type == 4) {
            localized = context.resources.getString(GalleryStrings.RECENTLY_ADDED)
        } else if (type == 5) {
            localized = context.resources.getString(GalleryStrings.HIDDEN)
        } else if (folderPath == StoragePaths.screenshotsDir) {
            localized = context.resources.getString(GalleryStrings.SCREENSHOTS)
        } else if (folderPath == StoragePaths.cameraDir) {
            localized = context.resources.getString(GalleryStrings.CAMERA)
        } else if (type == 3) {
            localized = context.resources.getString(GalleryStrings.RECENT)
        } else if (type == 6) {
            localized = context.resources.getString(GalleryStrings.TRASH)
        } else if (type == 8) {
            localized = context.resources.getString(GalleryStrings.PRIVATE)
        } else if (TextUtils.equals(folderPath, "/storage/emulated/0")) {
            localized = context.resources.getString(GalleryStrings.INTERNAL_STORAGE)
        } else {
            // For type 18, a display name holding the literal text "null" shows the unnamed label,
            // while an actual null name is returned as null.
            localized = if (type == 18) {
                if (TextUtils.equals("null", displayName)) {
                    context.resources.getString(GalleryStrings.UNNAMED)
                } else {
                    displayName
                }
            } else {
                displayName
            }
        }

        return localized
    }


    fun incrementImageCount() {
        imageCount!!.incrementAndGet()
    }

    fun incrementVideoCount() {
        videoCount!!.incrementAndGet()
    }

    override fun compareTo(other: GalleryItem): Int {
        val x = super.compareTo(other)
        if (x == 0) {
            if (other is AlbumItem) {
                // Only breaks ties from GalleryItem's ordering: types 2 and 5 give -3, and any
                // tied item that is not an album sorts before this one.
                return type - other.type
            }
            return 1
        }
        return x
    }


    // If you add any object fields, you need to update clone, equals, writeToParcel, and the constructor that takes a Parcel.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(type)
        dest.writeString(displayName)
        dest.writeString(folderPath)
        // The counts are written as plain ints, a snapshot of their values at this moment.
        dest.writeInt(imageCount!!.get())
        dest.writeInt(videoCount!!.get())
        dest.writeByte((if (isFavorite) 1 else 0).toByte())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlbumItem> = object : Parcelable.Creator<AlbumItem> {
            override fun createFromParcel(parcel: Parcel): AlbumItem {
                return AlbumItem(parcel)
            }

            override fun newArray(size: Int): Array<AlbumItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
