/*
 * Camera variant of the gallery detail pager: it gives the base fragment a camera toolbar icon and
 * the shared detail layout, reports dismiss, transition and rotation as unsupported, and picks
 * video or image pages by item type. The close menu item applies the key-full-screen flag and
 * finishes the host activity. Slide-show support is split between applySlideShowSetting, which
 * installs a SlideShowControl, and pauseVideo, which starts a SlideShowHelper that reports to this
 * fragment.
 */
package com.fenvaro.photos.gallery.detail

import android.os.Bundle
import android.view.MenuItem
import com.fenvaro.photos.gallery.common.lib.ui.detail.BaseGalleryDetailFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import res.LayoutIds
import res.MenuIds
import res.PageConstants
import screen.FullScreenHelper
import slideshow.SlideShowControl
import slideshow.SlideShowHelper
import slideshow.SlideShowSetting

class CameraDetailFragment : BaseGalleryDetailFragment(), SlideShowHelper.SlideShowListener {
    companion object {
        fun newInstance(bundle: Bundle?): CameraDetailFragment {
            val instance = CameraDetailFragment()
            instance.arguments = bundle
            return instance
        }
    }

    override fun getToolbarIconRes(): Int {
        return PageConstants.CAMERA_TOOLBAR_ICON
    }

    override fun getLayoutId2(): Int {
        return LayoutIds.DETAIL
    }

    override fun isDismissSupported(): Boolean {
        return false
    }

    override fun isTransitionEnabled(): Boolean {
        return false
    }

    override fun supportsRotate(): Boolean {
        return false
    }

    override fun getPageType(mediaItem: MediaItem): Int {
        return if (mediaItem is VideoItem) PageConstants.VIDEO else PageConstants.IMAGE
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == MenuIds.CLOSE) {
            // Missing arguments or a missing key give false.
            val fullScreen = arguments?.getBoolean("key-full-screen") ?: false
            val activity = activity
            if (activity != null) {
                FullScreenHelper.setFullScreen(activity, fullScreen)
                activity.finish()
            }
            // The click is consumed even when no activity is attached.
            return true
        }
        return false
    }

    override fun applySlideShowSetting(setting: SlideShowSetting) {
        // The setting argument is not used: the control reads a fresh SlideShowSetting from the
        // pager's context and wraps the current items.
        setSlideControl(
            SlideShowControl(
                SlideShowSetting.from(viewPager.context),
                viewPager,
                items,
                slideCallback
            )
        )
        // This calls the base pauseVideo, bypassing the override below that starts a helper.
        super.pauseVideo()
    }

    override fun pauseVideo() {
        val context = context
        if (context != null) {
            SlideShowHelper(context).apply {
                setListener(this@CameraDetailFragment)
                start()
            }
        }
    }
}
