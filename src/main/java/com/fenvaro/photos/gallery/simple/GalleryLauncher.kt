/*
 * Starts the gallery's media picker and home screen, and holds the one shared launcher that
 * prepares storage. The companion's getOrCreateInstance builds the launcher lazily. release drops
 * it along with the cached ads, so the next lookup starts afresh. Both select helpers pack the
 * same option keys into an Intent for CGallerySelectActivity and start it for a result, and
 * getSelectedUris reads the chosen URIs back from the result Intent. initialize and
 * onPermissionGranted run the folder and repository setup on a background coroutine at most once
 * per launcher.
 */
package com.fenvaro.photos.gallery.simple

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import ads.cache.AdCache
import app.gallery.util.GalleryIoScope
import app.gallery.util.StoragePaths
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity
import gallery.GalleryCallback
import kotlinx.coroutines.launch
import p8.AppNameProvider

class GalleryLauncher {
    
    /**
     * Set as soon as the setup coroutine is launched, not when it finishes, so a repeat call while
     * it runs starts nothing new. It lives on the instance, so after release the next launcher
     * runs setup again.
     */
    private var permissionRequested = false

    /**
     * What the app does with the gallery's media (picks made from the camera, edits, collages);
     * the app sets it when it sets the gallery up.
     */
    var galleryCallback: GalleryCallback? = null
    
    companion object SelectLauncher {
        /**
         * The shared launcher, written only under the companion's lock in getOrCreateInstance and
         * release.
         */
        private var instance: GalleryLauncher? = null
        
        /**
         * Copies the URIs stored under "key-select-uris" into a new list. A missing extra or a
         * null list gives an empty list, never null.
         */
        fun getSelectedUris(data: Intent): ArrayList<Uri> {
            val list = ArrayList<Uri>()
            if (data.hasExtra("key-select-uris")) {
                val parcelableArrayListExtra =
                    data.getParcelableArrayListExtra<Uri>("key-select-uris")
                if (parcelableArrayListExtra != null) {
                    list.addAll(parcelableArrayListExtra)
                }
            }
            return list
        }
        
        fun resetGallery() {
            AdCache.getInstance().destroyAds()
        }
        
        /**
         * This method and release both lock the companion object, so two threads cannot each
         * create a launcher or race a release.
         */
        @Synchronized
        fun getOrCreateInstance() =
            instance ?: GalleryLauncher().also { instance = it }

        /**
         * Same as getOrCreateInstance and takes the same lock through that call.
         */
        fun getInstance(): GalleryLauncher = getOrCreateInstance()

        /** Drops the cached ads and the launcher; the next getInstance starts afresh. */
        @Synchronized
        fun release() {
            resetGallery()
            instance = null
        }
        
        /**
         * Starts the picker for a result from the given activity, and the result comes back to
         * that activity's onActivityResult under requestCode. The defaults ask for media type 1
         * with one to nine items. Only this variant writes "args-from-camera".
         */
        fun launchSelect(
            activity: Activity,
            requestCode: Int,
            galleryMimeType: Int = 1,
            selectMinCount: Int = 1,
            selectMaxCount: Int = 9,
            isContainVideo4K: Boolean = true,
            finishActivity: Boolean = true,
            extraBundle: Bundle? = null,
            isFullScreen: Boolean = false,
            isContainCameraBtn: Boolean = false,
            isContainSample: Boolean = false,
            isDark: Boolean = false,
            isFilterOutGif: Boolean = false,
            fromCamera: Boolean = false
        ) {
            activity.startActivityForResult(
                Intent(
                    activity, CGallerySelectActivity::class.java
                ).run {
                    putExtras(Bundle().apply {
                        putInt("args-media-type", galleryMimeType)
                        putInt(
                            "args-max-select-count",
                            selectMaxCount
                        )
                        putInt(
                            "args-min-select-count",
                            selectMinCount
                        )
                        putBoolean(
                            "args-contain-video-4K",
                            isContainVideo4K
                        )
                        putBoolean(
                            "args-finish-activity", finishActivity
                        )
                        // A null extra bundle leaves the key absent rather than storing null.
                        if (extraBundle != null) {
                            putBundle(
                                "args-select-bundle", extraBundle
                            )
                        }
                        // BaseActivity.onCreate reads this key from its intent extras to turn full
                        // screen on.
                        putBoolean("key-full-screen", isFullScreen)
                        putBoolean(
                            "args-contain-camera-btn",
                            isContainCameraBtn
                        )
                        putBoolean(
                            "args-contain-sample", isContainSample
                        )
                        putBoolean(
                            "args-filter-out-gif", isFilterOutGif
                        )
                        putBoolean("args-dark-theme", isDark)
                        putBoolean("args-from-camera", fromCamera)
                    })
                    this
                }, requestCode
            )
        }
        
        /**
         * Writes the same extras as launchSelect minus "args-from-camera" and starts from the
         * fragment, so the fragment's onActivityResult gets the result. Returns false and starts
         * nothing when the fragment has no context, which means it is not attached, and true once
         * the start call is made.
         */
        fun launchSelectFromFragment(
            fragment: Fragment,
            requestCode: Int,
            galleryMimeType: Int = 1,
            selectMinCount: Int = 1,
            selectMaxCount: Int = 9,
            isContainVideo4K: Boolean = true,
            finishActivity: Boolean = true,
            extraBundle: Bundle? = null,
            isFullScreen: Boolean = false,
            isContainCameraBtn: Boolean = false,
            isContainSample: Boolean = false,
            isDark: Boolean = false,
            isFilterOutGif: Boolean = false
        ): Boolean {
            val context = fragment.context ?: return false
            fragment.startActivityForResult(
                Intent(
                    context, CGallerySelectActivity::class.java
                ).run {
                    putExtras(Bundle().apply {
                        putInt("args-media-type", galleryMimeType)
                        putInt(
                            "args-max-select-count",
                            selectMaxCount
                        )
                        putInt(
                            "args-min-select-count",
                            selectMinCount
                        )
                        putBoolean(
                            "args-contain-video-4K",
                            isContainVideo4K
                        )
                        putBoolean(
                            "args-finish-activity", finishActivity
                        )
                        if (extraBundle != null) {
                            putBundle(
                                "args-select-bundle", extraBundle
                            )
                        }
                        putBoolean("key-full-screen", isFullScreen)
                        putBoolean(
                            "args-contain-camera-btn",
                            isContainCameraBtn
                        )
                        putBoolean(
                            "args-contain-sample", isContainSample
                        )
                        putBoolean(
                            "args-filter-out-gif", isFilterOutGif
                        )
                        putBoolean("args-dark-theme", isDark)
                    })
                    this
                }, requestCode
            )
            return true
        }
    }
    
    /** Sets up the gallery's folders and repository once storage may be read. */
    fun initialize(application: Application) {
        // Passes no name provider, so StoragePaths receives null for it.
        onPermissionGranted(application)
    }

    /**
     * Opens the camera's gallery home from outside an activity task. The home is named by its
     * class name, so the launcher builds before the gallery screens do.
     */
    fun launch(application: Application) {
        // Starting an activity from a non-activity context such as the Application requires
        // FLAG_ACTIVITY_NEW_TASK.
        application.startActivity(
            Intent().setClassName(application, HOME_ACTIVITY)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun onPermissionGranted(context: Context, provider: AppNameProvider? = null) {
        if (!permissionRequested) {
            // Inside one coroutine the folders are prepared first and the repository is created
            // after them. The repository gets the application context, so it does not keep an
            // activity alive.
            GalleryIoScope().launch {
                StoragePaths.initDirectories(context, provider)
                
                GalleryRepository.create(context.applicationContext)
            }
            permissionRequested = true
        }
    }
}

private const val HOME_ACTIVITY = "com.fenvaro.photos.gallery.home.LibCameraHomeActivity"
