/*
 * Checks and requests runtime permissions for the camera and media storage. A storage request asks
 * only for what is still missing, under request code 18. Once storage is granted, it moves on to
 * the media-location request, code 19. When access is denied, callers can open the app's settings
 * page (code 20) or show a non-cancelable dialog whose close runs an action. Results of the
 * requests arrive in the activity's permission and activity-result callbacks, not here.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.dialog.MessageDialog
import app.gallery.listener.ToggleListener
import app.gallery.util.StoragePaths
import com.fenvaro.photos.gallery.simple.ResourceStrings

object PermissionHelper {

    /**
     * Check camera permission
     * @param context Context
     * @param action runs if the permission is already granted
     * @return Boolean
     */
    fun checkCameraPermission(context: Context, action: () -> Unit): Boolean {
        // Nothing is requested here; the action runs and true is returned only when every listed
        // permission is already granted.
        val permissions = arrayOf(Manifest.permission.CAMERA)
        val list = ArrayList<String>()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED
            ) {
                list.add(permission)
            }
        }
        val result = list.isEmpty()
        if (result) {
            action.invoke()
        }
        return result
    }

    /**
     * False means a request was started and its answer comes later with code 18; with storage
     * granted, the result is whatever requestMediaLocationPermission returns.
     */
    fun requestStoragePermissions(activity: Activity): Boolean {
        val storagePermissions = getStoragePermissions()
        val list = ArrayList<String>()
        for (permission in storagePermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED
            ) {
                list.add(permission)
            }
        }
        return if (list.size > 0) {
            ActivityCompat.requestPermissions(activity, list.toTypedArray(), 18)
            false
        } else {
            requestMediaLocationPermission(activity)
        }
    }

    /**
     * On Q and later the single-entry list always triggers a request with code 19 and a false
     * result; below Q it returns true without requesting.
     */
    fun requestMediaLocationPermission(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val list = ArrayList<String>()
            list.add(Manifest.permission.ACCESS_MEDIA_LOCATION)
            if (list.size > 0) {
                ActivityCompat.requestPermissions(
                    activity,
                    list.toTypedArray(),
                    19
                )
                return false
            }
        }
        return true
    }

    /**
     * Read-only counterpart of requestStoragePermissions: true when every permission from
     * getStoragePermissions is granted.
     */
    fun hasStoragePermissions(context: Context): Boolean {
        val storagePermissions = getStoragePermissions()
        val list = ArrayList<String>()
        for (permission in storagePermissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED
            ) {
                list.add(permission)
            }
        }
        return list.isEmpty()
    }

    /**
     * The Android 13 flag is tested before the Android 11 flag. This yields image and video read
     * permissions first, then read external storage alone, and otherwise read plus write.
     */
    fun getStoragePermissions(): Array<String> {
        return if (StoragePaths.isAndroid13OrLater) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
        } else {
            if (StoragePaths.isAndroid11OrLater) {
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            } else {
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        }
    }

    fun openAppSettings(activity: Activity) {
        // Opens this app's system details page; returning from it reaches the activity's result
        // callback with request code 20.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        activity.startActivityForResult(intent, 20)
    }

    /**
     * The dialog is marked non-cancelable, and action runs when the listener's onClose fires.
     */
    fun showPermissionDialog(context: Context, @StringRes contentResId: Int = ResourceStrings.permission_dialog_message, action: () -> Unit) {
        val dialog = MessageDialog(context)
        dialog.setContentText(contentResId)
        dialog.setCancelable(false)
        dialog.callback = PermissionDialogListener(action)
        dialog.show()
    }


    /**
     * Adapts a plain lambda to ToggleListener so that onClose invokes it.
     */
    class PermissionDialogListener(val action: () -> Unit) : ToggleListener {
        override fun onClose() = action.invoke()
    }
}
