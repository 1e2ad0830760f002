/*
 * Resolves the shared media folder paths and creates the app's private and recycle-bin folders.
 * The Pictures, DCIM and Movies paths are fixed when the object is first used; screenshotsDir,
 * privateDir and recycleBinDir stay null, and cameraDir keeps its default, until initDirectories
 * finds or creates the matching folder.
 */
package app.gallery.util

import android.content.Context
import android.os.Build
import android.os.Environment
import java.io.File
import p8.AppNameProvider

object StoragePaths {
    private val TAG = "CommonUtils"

    val picturesDir: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
    val dcimDir: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
    val moviesDir: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString()

    var screenshotsDir: String? = null
        private set

    var cameraDir: String = "/storage/emulated/0/DCIM/Camera"
        private set

    var privateDir: String? = null
        private set

    var recycleBinDir: String? = null
        private set

    val isAndroid11OrLater: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    val isAndroid13OrLater: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    fun initDirectories(context: Context, config: AppNameProvider?) {
        val externalDir = Environment.getExternalStorageDirectory()
        // A null or empty appName falls back to the package name; a name like Vault becomes
        // .Vault, and one already starting with a dot is kept.
        val name = config?.appName?.takeIf { it.isNotEmpty() } ?: context.packageName
        val dotName = if (name.startsWith(".")) name else ".$name"
        // On Android 11 and later the private and recycle-bin folders live in the app's own
        // external files folder; earlier versions nest them under a .nomedia folder in external
        // storage.
        val appDir = context.getExternalFilesDir(null) ?: context.filesDir
        // appDir falls back to the internal files folder because getExternalFilesDir returns null
        // when shared storage is unavailable.
        val privatePath = if (isAndroid11OrLater) {
            "$appDir/$dotName/private"
        } else {
            "$externalDir/$dotName/.nomedia/private"
        }
        val recyclePath = if (isAndroid11OrLater) {
            "$appDir/$dotName/recycleBin"
        } else {
            "$externalDir/$dotName/.nomedia/recycleBin"
        }
        val privateDirFile = File(privatePath)
        val recycleDirFile = File(recyclePath)
        // A failed mkdirs is only logged; the matching field below is then left unset.
        if (!privateDirFile.exists() && !privateDirFile.mkdirs()) {
            LogUtils.logInfo(TAG, "mkdirs failed")
        }
        if (!recycleDirFile.exists() && !recycleDirFile.mkdirs()) {
            LogUtils.logInfo(TAG, "mkdirs failed")
        }
        if (privateDirFile.exists()) {
            privateDir = privateDirFile.absolutePath
        }
        if (recycleDirFile.exists()) {
            recycleBinDir = recycleDirFile.absolutePath
        }
        // These two are set only when the folder already exists; nothing is created for them.
        val screenshotsFile = File(externalDir, "/Pictures/Screenshots")
        if (screenshotsFile.exists()) {
            screenshotsDir = screenshotsFile.absolutePath
        }
        val cameraFile = File(externalDir, "/DCIM/Camera")
        if (cameraFile.exists()) {
            cameraDir = cameraFile.absolutePath
        }
    }
}
