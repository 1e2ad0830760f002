package gallery

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle

/**
 * What the app does with the gallery's media: open, edit, the picker's picks (with the page
 * info the picker was opened with) and a collage; and whether an ad covers the screen.
 */
interface GalleryCallback {
    fun isAdShowing(context: Context): Boolean

    fun onMediaAction(activity: Activity?, uri: Uri?, path: String?, type: String?, position: Int)

    fun onEdit(activity: Activity?, uri: Uri?, type: String?, position: Int)

    fun onMediaPicked(
        activity: Activity?,
        imgList: ArrayList<Uri>?,
        videoList: ArrayList<String>?,
        imgTitleList: ArrayList<String?>?,
        pageInfo: Bundle?
    )

    fun onCollage(activity: Activity?, imgList: ArrayList<Uri>?)
}
