/*
 * Gathers static helpers for a camera screen in one companion object. They cover permission arrays
 * chosen by SDK level, checks and dialogs for those permissions, click debouncing, screen
 * brightness and status bar height, launching the gallery picker and the photo editor behind an
 * optional interstitial ad, and writing bitmaps to a cache folder. The three click checks share
 * one timestamp, so a call to any of them resets the window for the others. saveBitmapToFile,
 * clearPicsCache and deleteRecursively all work on the same pics folder under getCachePath, and
 * each save removes the files already there. The permission arrays are fixed once, when the
 * companion object is first initialized.
 */
package com.fenvaro.camera.adorn.utils

import adapter.PermissionAdapter
import ads.AdCallback
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.camera.core.R
import com.fenvaro.lib.cameracompat.CameraCompat
import com.fenvaro.lib.photos.editor.EditorConfig
import com.fenvaro.photos.gallery.simple.GalleryLauncher
import com.fenvaro.promotion.ads.helper.AdsHelper
import permission.PermissionUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Holds no instance state; every helper lives in the UtilTools companion object, so callers reach
 * it as CameraUtils.name.
 */
class CameraUtils {
    companion object UtilTools {
        /**
         * Model names that isMiPlayDevice compares against Build.MODEL; the list is filled once in
         * the init block below.
         */
        private val miPlayModels: ArrayList<String> = ArrayList()

        init {
            miPlayModels.add("MI PLAY")
        }

        private val cameraPermissions = arrayOf(
            Manifest.permission.CAMERA
        )

        /**
         * On API 33 and up the media read permissions replace external storage access; API 30 to
         * 32 asks only for read, and older levels also ask for write.
         */
        private val storagePermissions =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            } else {
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }

        /**
         * Same SDK split as storagePermissions, with CAMERA placed first in each array.
         */
        private val cameraStoragePermissions =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            } else {
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }

        /**
         * Same split again, with RECORD_AUDIO added right after CAMERA.
         */
        private val cameraAudioStoragePermissions =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            } else {
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }

        /**
         * Shared by isDoubleClick, isFastClick and isRapidClick; since it starts at 0, the first
         * call to any of them sees a huge gap and reports no repeat.
         */
        private var lastClickTime: Long = 0L
        /**
         * Resolved once at class initialization; getCameraDirPath returns the Camera folder under
         * this directory.
         */
        private val dcimDir: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
        private val cameraDirPath: String = dcimDir + "/Camera"

        fun getCameraDirPath(): String {
            return cameraDirPath
        }

        /**
         * These getters return the stored array itself, so a caller that writes into it changes
         * what every later caller gets.
         */
        fun getCameraAudioPermissions(): Array<String> {
            return cameraAudioStoragePermissions
        }

        fun getCameraPermissions(): Array<String> {
            return cameraPermissions
        }

        fun getCameraStoragePermissions(): Array<String> {
            return cameraStoragePermissions
        }

        fun getStoragePermissions(): Array<String> {
            return storagePermissions
        }

        // double-tap check
        fun isDoubleClick(): Boolean {
            // Returns true when the previous call to any click check was under 2000 ms ago, e.g.
            // calls at 10000 and 11500 give 1500 < 2000, so true; the timestamp updates even on
            // true, so steady tapping keeps returning true.
            val currentTime = System.currentTimeMillis()
            val isClick2: Boolean = currentTime - lastClickTime < 2000
            lastClickTime = currentTime
            return isClick2
        }

        // click fast
        fun isFastClick(): Boolean {
            // The threshold is 200 ms: a gap of exactly 200 returns false and a gap of 199 returns
            // true.
            var flag = true
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime >= 200) {
                flag = false
            }
            lastClickTime = currentTime
            return flag
        }

        // rapid click
        fun isRapidClick(): Boolean {
            // Works like isDoubleClick, but with a 650 ms window.
            val currentTime = System.currentTimeMillis()
            val isClick: Boolean = currentTime - lastClickTime < 650
            lastClickTime = currentTime
            return isClick
        }

        // Whether the confirmation has permission
        fun hasCameraAndStoragePermission(context: Context): Boolean {
            // Storage passes if READ_MEDIA_IMAGES (API 33 and up), or READ or WRITE external
            // storage is granted. CAMERA is always required.
            return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(
                context, Manifest.permission.READ_MEDIA_IMAGES
            ) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(
                context, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(
                context, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED)) && ContextCompat.checkSelfPermission(
                context, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Determine if the device is Android 10.0 or later
         */
        fun isAndroid10OrLater(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        }

        // Whether it is MI PLAY
        fun isMiPlayDevice(): Boolean {
            // Exact, case-sensitive match of the whole model string.
            return miPlayModels.contains(Build.MODEL)
        }

        /**
         * acquisition System Light
         */
        fun getSystemBrightness(activity: Activity): Int {
            // Reads the system-wide setting, not this window's override, and returns 125 when the
            // setting is not found.
            return Settings.System.getInt(
                activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                125
            )
        }

        /**
         * getting status bar height
         */
        fun getStatusBarHeight(context: Context): Int {
            // Stays -1 if both the public resource lookup and the reflective fallback fail.
            var result = -1
            val resourceId =
                context.getResources().getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId)
            }
            // The fallback reads the internal dimen field by reflection and uses its value as a
            // resource id; any exception is printed and the earlier result is kept.
            if (result <= 0) {
                try {
                    val obj = Class.forName("com.android.internal.R\$dimen").newInstance()
                    val temp = Class.forName("com.android.internal.R\$dimen")
                        .getField("status_bar_height")[obj].toString()
                    val dimenId = temp.toInt()
                    result = context.getResources().getDimensionPixelSize(dimenId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return result
        }

        /**
         * Set Light
         */
        fun setScreenBrightness(brightness: Int, activity: Activity) {
            val window = activity.window
            val layoutParams = window.attributes
            // Maps the 0 to 255 input onto the window's 0.0 to 1.0 scale, e.g. 128 gives about
            // 0.502; only this activity's window changes, not the system setting.
            layoutParams.screenBrightness = brightness / 255.0f
            window.setAttributes(layoutParams)
        }

        fun launchGallery(
            activity: Activity?, second: Int, maxShowImageCount: Int, galleryScanMimeTypeByKey: Int, limitEachImageCount: Int, showTag: Boolean
        ) {
            // A null activity makes this a no-op.
            if (activity == null) {
                return
            }
            if (showTag) {
                GalleryLauncher.launchSelect(
                    activity, limitEachImageCount, galleryScanMimeTypeByKey, maxShowImageCount, second, false
                )
            } else {
                // With showTag false, the caller's maxShowImageCount and second are replaced by 1
                // and 1.
                GalleryLauncher.launchSelect(
                    activity, limitEachImageCount, galleryScanMimeTypeByKey, 1, 1, false
                )
            }
        }

        // launch editor
        fun launchEditor(
            activity: Activity?, uris: List<Uri>?, requestCode: String?, type: String?, requestCode2: Int, showAd: Boolean, showTag: Boolean = true
        ) {
            // Null uris skip everything, including the ad. The editor starts only from onAdClosed,
            // and onAdFailed does nothing here. The String requestCode becomes the editor type,
            // requestCode2 becomes the numeric request code, and type becomes the style.
            if (uris != null) {
                showInterstitialThen(activity, object : AdCallback {
                    override fun onAdClosed() {
                        EditorConfig.EditorBuilder(activity).setImageUris(ArrayList(uris))
                            .setRequestCode(requestCode2).setEditorType(requestCode)
                            .setEditorStyle(type).setShowStyle(false).setContainEraser(true)
                            .setPrivateDirectory(true).setImmersiveStatusBar(showTag)
                            .build().start()
                    }

                    override fun onAdFailed() {}
                }, showAd)
            }
        }

        /**
         * initiate advertising
         */
        private fun showInterstitialThen(
            activity: Activity?, adCallback: AdCallback, showTag: Boolean
        ) {
            // A null activity drops the callback, so nothing runs. When showTag is false, or
            // showInterstitialAd returns false, onAdClosed is called at once and the follow-up
            // action runs with no ad; otherwise the ad helper is left to call back.
            if (activity == null) return
            if (!showTag || !AdsHelper.getInstance(activity.application).showInterstitialAd(
                    activity, "", adCallback
                )
            ) {
                adCallback.onAdClosed()
            }
        }

        // launch the application settings page
        fun openAppSettings(activity: Activity) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.setData(Uri.fromParts("package", activity.packageName, null))
            // Uses request code 0, so the return arrives in the activity's onActivityResult with
            // that code.
            activity.startActivityForResult(intent, 0)
        }

        /**
         * Collects the permissions that are not granted
         */
        fun getDeniedPermissions(
            activity: Activity, permissions: Array<String>
        ): List<String> {
            // Keeps the input order; an empty array gives an empty list.
            val deniedPermissions = ArrayList<String>()
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(
                        activity, permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    deniedPermissions.add(permission)
                }
            }
            return deniedPermissions
        }

        /**
         * Show permission
         */
        fun showMessageDialog(message: String, showTag: Boolean, activity: Activity) {
            // Not cancelable, so the user has to press a button. Cancel shows a toast only when
            // showTag is true, and the positive button opens this app's settings page.
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(message)
            builder.setCancelable(false)
            builder.setNegativeButton(
                activity.getString(R.string.cancel)
            ) { _: DialogInterface?, _: Int ->
                if (showTag) {
                    Toast.makeText(
                        activity, R.string.permission_denied_toast, Toast.LENGTH_SHORT
                    ).show()
                }
            }
            builder.setPositiveButton(
                activity.getString(R.string.go_to_settings)
            ) { _: DialogInterface?, _: Int -> openAppSettings(activity) }
            builder.create().show()
        }

        /**
         * permission prompt dialog
         */
        fun showPermissionDialog(
            context: Context,
            needPermissions: List<String>,
            dismissListener: () -> Unit = {},
            cancelListener: () -> Unit = {},
            okListener: () -> Unit,
        ) {
            // In both button handlers, dismissListener runs first, then cancelListener or
            // okListener, and the dialog is dismissed last. The click listeners are attached after
            // show(), on views from the root that was already inflated.
            val dialog = AlertDialog.Builder(context)
            val mRootView = LayoutInflater.from(context).inflate(R.layout.permission_dialog_layout, null)
            val recyclerView: RecyclerView = mRootView.findViewById(R.id.permission_recyclerview)
            val adapter =
                PermissionAdapter(
                    context, PermissionUtils.getPermissionItems(needPermissions)
                )
            recyclerView.setAdapter(adapter)
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            recyclerView.setLayoutManager(layoutManager)
            dialog.setView(mRootView)
            dialog.setTitle(context.resources.getString(R.string.permission_title))
            dialog.setCancelable(false)
            val alertDialog: AlertDialog = dialog.create()
            alertDialog.show()
            mRootView.findViewById<TextView>(R.id.permission_cancel)
                .setOnClickListener { v: View ->
                    dismissListener.invoke()
                    cancelListener.invoke()
                    alertDialog.dismiss()
                }
            mRootView.findViewById<TextView>(R.id.permission_ok)
                .setOnClickListener { v: View ->
                    dismissListener.invoke()
                    okListener.invoke()
                    alertDialog.dismiss()
                }
        }

        /**
         * From API 24 this returns a content URI from the FileProvider whose authority is
         * packageName plus .fileProvider, so the declared provider authority must match that
         * string; older levels return a plain file URI.
         */
        fun getFileUri(filePath: String?, activity: Activity): Uri {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(activity, activity.packageName + ".fileProvider", File(filePath))
            } else {
                Uri.fromFile(File(filePath))
            }
        }

        /**
         * Saving bitmap to local
         */
        fun saveBitmapToFile(
            bitmap: Bitmap?, activity: Activity
        ): String? {
            // Returns null for a null bitmap, a failed compress or an IOException; otherwise
            // returns the new file's path.
            if (bitmap == null) {
                Log.e(
                    "UtilTools", "getFilePathFromBitmapToFile  bitmap or exifInterface is null : "
                )
                return null
            }
            // Create storage files
            val path = getCachePath(activity) + "/pics"
            val folder = File(path)
            // Wipes the whole pics folder first, so only the newest bitmap is kept and any path
            // returned by an earlier call no longer exists.
            deleteRecursively(folder)
            if (!folder.exists()) {
                // mkdir creates only the pics level, so the cache directory itself must already
                // exist.
                folder.mkdir()
            }
            // The file is named after the current time in milliseconds.
            val file = File(folder, System.currentTimeMillis().toString() + ".jpeg")
            try {
                // Writes JPEG at quality 80; use closes the stream on every exit, including the
                // early return of null when compress fails.
                FileOutputStream(file).use { fos ->
                    if (bitmap.compress(
                            Bitmap.CompressFormat.JPEG, 80, fos
                        )
                    ) {
                        // Description Successful compression
                        fos.flush()
                    } else {
                        return null
                    }
                }
            } catch (e: IOException) {
                Log.e(
                    "UtilTools", "Failed to write bitmap", e
                )
                return null
            }
            return file.path
        }

        fun getCachePath(context: Context): String {
            var cacheDir: File? = null
            // Uses the app's external cache only when external storage is mounted and not
            // removable. Otherwise, or when externalCacheDir is null, it falls back to the
            // internal cache, and it returns an empty string if both are null.
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() && !Environment.isExternalStorageRemovable()) {
                val mExternalCacheDir = context.externalCacheDir
                cacheDir = mExternalCacheDir
            }
            if (cacheDir == null) {
                val mCacheDir = context.cacheDir
                cacheDir = mCacheDir
            }
            return if (cacheDir != null) {
                cacheDir.path
            } else ""
        }

        // Deletes the cached pictures folder
        fun clearPicsCache(context: Context?) {
            if (context == null) {
                return
            }
            // This is the same folder that saveBitmapToFile writes to.
            deleteRecursively(File(getCachePath(context), "/pics"))
        }

        /**
         * Delete folder
         */
        fun deleteRecursively(root: File?) {
            // Works depth-first: children are removed before their directory, because File.delete
            // fails on a non-empty directory. A null or missing root is ignored, and delete
            // results are not checked.
            if (root == null) {
                return
            }
            if (root.exists()) {
                if (root.isFile()) {
                    root.delete()
                } else if (root.isDirectory()) {
                    val childFiles = root.listFiles()
                    for (child in childFiles) {
                        deleteRecursively(child)
                    }
                }
                // For a plain file this second delete just returns false, since the file is
                // already gone.
                root.delete()
            }
        }

        /**
         * Maps a position to a CameraCompat flash mode
         */
        fun flashModeFromOrdinal(position: Int): CameraCompat.FlashMode {
            // Index 0 maps to NO_FLASH, not OFF; any index outside 0 to 5, such as -1 or 6, falls
            // back to OFF, the same as 2.
            when (position) {
                0 -> return CameraCompat.FlashMode.NO_FLASH
                1 -> return CameraCompat.FlashMode.AUTO
                2 -> return CameraCompat.FlashMode.OFF
                3 -> return CameraCompat.FlashMode.ON
                4 -> return CameraCompat.FlashMode.TORCH
                5 -> return CameraCompat.FlashMode.RED_EYE
                else -> return CameraCompat.FlashMode.OFF
            }
        }
    }
}
