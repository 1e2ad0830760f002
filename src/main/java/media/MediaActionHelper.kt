package media

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Log
import android.webkit.MimeTypeMap
import com.fenvaro.camera.adorn.utils.CameraUtils

/**
 * What the gallery does with one of its files when asked from outside: shows it in a viewer.
 */
object MediaActionHelper {

    /** Opens the file at [path] with an app that views its type; [tag] names the caller in the log. */
    @JvmStatic
    fun perform(activity: Activity, path: String?, tag: String) {
        if (path.isNullOrEmpty()) return
        val extension = MimeTypeMap.getFileExtensionFromUrl(path).lowercase()
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(CameraUtils.getFileUri(path, activity), mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w(tag, "no viewer for $path", e)
        }
    }
}
