package model

import android.os.Parcel
import com.fenvaro.photos.gallery.data.bean.GalleryItem

/**
 * Base of the grid's non-media cells (camera button, sample, spacer, header): nothing of theirs
 * is written to a parcel.
 */
abstract class NonMediaItem : GalleryItem() {
    override fun writeToParcel(dest: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0
}
