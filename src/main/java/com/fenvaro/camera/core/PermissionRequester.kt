/*
 * Runs runtime permission requests for one ComponentActivity through two Activity Result launchers
 * and turns each outcome into one of three callbacks: granted, send to settings, or denied. Both
 * launchers are registered while the object is constructed, so it has to be created before the
 * activity reaches STARTED. A request stores the permission and its callbacks in fields that the
 * result handler reads later, so a second request made before the first result arrives replaces
 * the first one's callbacks. The multi-permission path skips permissions already held and shows a
 * dialog before launching.
 */
package com.fenvaro.camera.core

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.fenvaro.camera.adorn.utils.CameraUtils

class PermissionRequester(private val activity: ComponentActivity) {

    companion object

    private val singlePermissionLauncher =
        activity.registerForActivityResult(ActivityResultContracts.RequestPermission(), ::onSingleResult)

    private val multiplePermissionsLauncher =
        activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), ::onMultipleResult)

    private var pendingPermission: String? = null
    private var pendingPermissions: Array<String>? = null
    /**
     * Receives true only from requestPermissions when every permission was already held, and false
     * whenever a launcher result counts as granted.
     */
    private var onGranted: ((Boolean) -> Unit)? = null
    private var onRequestSettings: (() -> Unit)? = null
    private var onDenied: (() -> Unit)? = null

    /**
     * A grant, or a result with no stored permission, goes to onGranted. After a denial,
     * shouldShowRequestPermissionRationale returning false routes to onRequestSettings, and true
     * routes to onDenied.
     */
    private fun onSingleResult(granted: Boolean) {
        val neverAskPermission = mutableListOf<String>()
        val needAskPermission = mutableListOf<String>()
        pendingPermission?.let {
            needAskPermission.add(it)
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, it)) {
                neverAskPermission.add(it)
            }
        }
        if (granted or needAskPermission.isEmpty()) {
            onGranted?.invoke(false)
        } else {
            if (neverAskPermission.isNotEmpty()) {
                onRequestSettings?.invoke()
            } else {
                onDenied?.invoke()
            }
        }
    }

    private fun onMultipleResult(result: Map<String, Boolean>) {
        val neverAskPermission = mutableListOf<String>()
        val needAskPermission = mutableListOf<String>()
        // Only entries mapped to false count as refused. pendingPermissions holds the full array
        // while the launcher got only the missing ones, so already-held permissions read null and
        // are skipped. Example: with CAMERA held and RECORD_AUDIO granted in the prompt, the
        // result is onGranted(false).
        pendingPermissions?.forEach { permission ->
            if (result[permission] == false) {
                needAskPermission.add(permission)
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    neverAskPermission.add(permission)
                }
            }
        }
        if (needAskPermission.isEmpty()) {
            onGranted?.invoke(false)
        } else {
            if (neverAskPermission.isNotEmpty()) {
                onRequestSettings?.invoke()
            } else {
                onDenied?.invoke()
            }
        }
    }

    /**
     * 请求单个权限
     *
     * @param permission 权限
     * @param function 权限已授予
     * @param onRequestPermissionsFromSettings 跳转权限设置
     * @param onDenied 权限未授予
     */
    fun requestPermission(
        permission: String,
        function: (isChecked: Boolean) -> Unit = {},
        onRequestPermissionsFromSettings: () -> Unit = {},
        onDenied: () -> Unit = {},
    ): Boolean {
        pendingPermission = permission
        this.onGranted = function
        this.onRequestSettings = onRequestPermissionsFromSettings
        this.onDenied = onDenied
        singlePermissionLauncher.launch(permission)
        return false
    }

    /**
     * 请求多个权限
     *
     * @param permissions 权限
     * @param function 权限已授予
     * @param onRequestPermissionsFromSettings 跳转权限设置
     * @param onDenied 权限未授予
     * @return 是否存在权限需要申请
     */
    fun requestPermissions(
        permissions: Array<String>,
        function: (isChecked: Boolean) -> Unit = {},
        onRequestPermissionsFromSettings: () -> Unit = {},
        onDenied: () -> Unit = {},
    ): Boolean {
        val requestPermissions = mutableListOf<String>()
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(it)
            }
        }
        if (requestPermissions.isEmpty()) {
            function.invoke(true)
        } else {
            // Callbacks are stored and the launcher started only inside the block passed to
            // showPermissionDialog, so the stored state changes only when that block runs.
            CameraUtils.UtilTools.showPermissionDialog(activity, requestPermissions) {
                pendingPermissions = permissions
                this.onGranted = function
                this.onRequestSettings = onRequestPermissionsFromSettings
                this.onDenied = onDenied
                multiplePermissionsLauncher.launch(requestPermissions.toTypedArray())
            }
        }
        return requestPermissions.isNotEmpty()
    }
}
