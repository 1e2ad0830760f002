package editor

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Hands a recorded video to whichever app on the device edits videos: the program holds no video
 * editor of its own, so this sends the system's edit intent for the video's Uri.
 */
object VideoEditorLauncher {

    /**
     * Returns false when no installed app takes the edit intent.
     */
    @JvmStatic
    fun launch(activity: Activity, videoUri: String, mimeType: String?): Boolean {
        val intent = Intent(Intent.ACTION_EDIT)
            .setDataAndType(Uri.parse(videoUri), mimeType ?: "video/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        return try {
            activity.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
