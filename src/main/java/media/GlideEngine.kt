package media

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens the gallery's detail screens from outside the gallery.
 */
object GlideEngine {

    private const val CAMERA_DETAIL = "com.fenvaro.photos.gallery.detail.LibCameraDetailActivity"
    private const val SIMPLE_DETAIL = "com.fenvaro.photos.gallery.simple.ui.detail.camera.CameraSimpleDetailActivity"

    /**
     * Shows uri among the other items of the album at albumPath: in the camera album's detail
     * screen when fromCamera is true, else in the simple gallery's.
     */
    @JvmStatic
    fun openGallery(activity: Activity, uri: Uri, albumPath: String, fromCamera: Boolean) {
        val intent = Intent()
            .setClassName(activity, if (fromCamera) CAMERA_DETAIL else SIMPLE_DETAIL)
            .setData(uri)
            .putExtra("key-album-path", albumPath)
        activity.startActivity(intent)
    }
}
