/*
 * A base screen for the gallery activities that handles storage-permission results, orientation
 * and full-screen windows. On API 26 it clears a translucent or floating activity's fixed
 * orientation through reflection before the framework's onCreate runs. The permission flows for
 * request codes 18, 19 and 20 end, when access is available, by running the launcher's one-time
 * storage setup in gallery mode and then calling refreshData. The full-screen flag is read from
 * the intent in onCreate and applied in every onStart.
 */
package com.fenvaro.photos.gallery.simple.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import app.util.PermissionHelper
import app.util.UiUtils
import com.fenvaro.photos.gallery.data.ViewMode
import com.fenvaro.photos.gallery.simple.GalleryLauncher
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import com.fenvaro.photos.gallery.simple.viewmodel.BaseViewModel
import gallery.detail.DetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class BaseActivity : AppCompatActivity() {
    
    private var orientation = Configuration.ORIENTATION_PORTRAIT  // 记录当前屏幕的配置
    
    private var fullScreen = false
    
    private val viewModel: BaseViewModel by viewModels()
    
    @SuppressLint("DiscouragedPrivateApi")
    private fun resetScreenOrientation() {
        try {
            // Sets screenOrientation on the framework's private mActivityInfo to unspecified. Any
            // failure, such as the field being absent, is only printed, and the declared
            // orientation stays.
            val getActivityInfo = Activity::class.java.getDeclaredField("mActivityInfo")
            getActivityInfo.isAccessible = true
            val activityInfo: ActivityInfo = getActivityInfo.get(this) as ActivityInfo
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            getActivityInfo.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    
    @SuppressLint("PrivateApi")
    private fun isTranslucentOrFloating(): Boolean {
        var result = false
        try {
            // Resolves the internal Window styleable array against this activity's theme and
            // passes it to the hidden static ActivityInfo.isTranslucentOrFloating. Any reflection
            // failure leaves the result false, so the orientation reset is skipped.
            val styleableClass: Class<*> = Class.forName("com.android.internal.R\$styleable")
            val windowStyleField = styleableClass.getField("Window")
            val array = windowStyleField[null] as IntArray
            val typedArray = obtainStyledAttributes(array)
            try {
                val isTranslucentOrFloatingMethod =
                    ActivityInfo::class.java.getMethod(
                        "isTranslucentOrFloating",
                        TypedArray::class.java
                    )
                isTranslucentOrFloatingMethod.isAccessible = true
                result = isTranslucentOrFloatingMethod.invoke(null, typedArray) as Boolean
                isTranslucentOrFloatingMethod.isAccessible = false
            } finally {
                // Recycled in finally, so the typed array is released even when the hidden call
                // throws.
                typedArray.recycle()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On request code 20 access is checked again, and checkGalleryPermissions itself reloads
        // data when access is granted. The launcher setup then runs only in gallery mode.
        if (requestCode == 20) {
            if (checkGalleryPermissions()) {
                if (ViewMode.isGalleryMode()) {
                    GalleryLauncher.getOrCreateInstance().onPermissionGranted(this)
                }
                refreshData()
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // Placed before super.onCreate, so the framework's onCreate already sees the cleared
        // orientation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            resetScreenOrientation()
        }
        super.onCreate(savedInstanceState)
        if (PermissionHelper.hasStoragePermissions(this)) {
            // The repository is created on Dispatchers.Default only when storage access is already
            // held.
            lifecycleScope.launch(Dispatchers.Default) {
                GalleryRepository.create(applicationContext)
            }
        }
        intent?.extras?.apply {
            // A missing "key-full-screen" reads as false, and onStart applies the flag.
            setFullScreen(getBoolean("key-full-screen"))
        }
    }
    
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        
        when (requestCode) {
            // Denied permissions are split. Those that should show a rationale go to tip, and the
            // rest go to explain, which after a denial means the system will not prompt again. For
            // example, results [granted, denied] with no rationale for the second put one entry in
            // explain.
            18 -> {
                val tip = ArrayList<String>()
                val explain = ArrayList<String>()
                for (i in grantResults.indices) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                this, permissions[i]
                            )
                        ) {
                            tip.add(permissions[i])
                        } else {
                            explain.add(permissions[i])
                        }
                    }
                }
                when {
                    // explain takes priority over tip, so a single permission that can no longer
                    // be requested sends the user to app settings even if others could be asked
                    // again.
                    explain.size > 0 -> {
                        PermissionHelper.showPermissionDialog(this, action = {
                            PermissionHelper.openAppSettings(this@BaseActivity)
                        })
                    }
                    
                    tip.size > 0 -> {
                        // The dialog's action asks again through checkGalleryPermissions.
                        PermissionHelper.showPermissionDialog(this, action = {
                            checkGalleryPermissions()
                        })
                        
                    }
                    
                    else -> {
                        // When everything is granted, setup and reload go ahead only if the media
                        // location check returns true.
                        if (PermissionHelper.requestMediaLocationPermission(this)) {
                            if (ViewMode.isGalleryMode()) {
                                GalleryLauncher.getOrCreateInstance().onPermissionGranted(this)
                            }
                            refreshData()
                        }
                    }
                }
            }
            
            // Code 19 goes ahead whatever grantResults holds.
            19 -> {
                if (ViewMode.isGalleryMode()) {
                    GalleryLauncher.getOrCreateInstance().onPermissionGranted(this)
                }
                refreshData()
            }
        }
    }
    
    override fun onStart() {
        super.onStart()
        // 横屏时全屏，否则取消全屏
        if (currentOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // Checked after the orientation rule, so a full-screen launch stays full screen in
        // portrait as well.
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            if (this@BaseActivity !is DetailActivity) {
                UiUtils.getStatusBarHeight(this@BaseActivity).let {
                    // setPadding replaces the top padding, so repeated onStart calls keep it at
                    // one status-bar height. DetailActivity gets no padding.
                    window?.decorView?.setPadding(0, it, 0, 0)
                }
            }
        }
    }
    
    // 屏幕旋转事件
    @SuppressLint("SourceLockedOrientationActivity")
    fun setOrientationMode(mode: Int) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // Mode 0 locks portrait and mode 2 follows the user's rotation setting. Any other mode
            // keeps the current request, and on API 26 the call does nothing.
            requestedOrientation = when (mode) {
                0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                2 -> ActivityInfo.SCREEN_ORIENTATION_USER
                else -> requestedOrientation
            }
        }
    }
    
    /**
     * Returns what requestStoragePermissions reports and reloads data when it is true.
     */
    protected fun checkGalleryPermissions(): Boolean {
        val hasPermission =
            PermissionHelper.requestStoragePermissions(this)
        if (hasPermission) {
            refreshData()
        }
        return hasPermission
    }
    
    private fun currentOrientation(): Int {
        orientation = resources.configuration.orientation
        return orientation
    }
    
    
    /** Called by a subclass once its content view is set, before it looks up its views. */
    protected open fun onContentViewCreated() {}

    open fun refreshData() {
        viewModel.onReloadAll()
    }
    
    /**
     * Only stores the flag, which takes effect at the next onStart.
     */
    protected fun setFullScreen(isFullScreen: Boolean) {
        fullScreen = isFullScreen
    }
    
    fun isFullScreen() = fullScreen
}
