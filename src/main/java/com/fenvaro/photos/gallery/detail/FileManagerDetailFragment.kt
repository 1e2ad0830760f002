/*
 * File-manager variant of the gallery detail pager, configured like the camera one but with its
 * own toolbar icon and no close-menu handling. It uses the shared detail layout, picks the page
 * type with a VideoItem check, and reports dismiss, transition and rotation as unsupported.
 * Slide-show wiring is the same pair of overrides.
 */
package com.fenvaro.photos.gallery.detail

import android.os.Bundle
import com.fenvaro.photos.gallery.common.lib.ui.detail.BaseGalleryDetailFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import res.LayoutIds
import res.PageConstants
import slideshow.SlideShowControl
import slideshow.SlideShowHelper
import slideshow.SlideShowSetting

class FileManagerDetailFragment : BaseGalleryDetailFragment(), SlideShowHelper.SlideShowListener {
    companion object {
        fun newInstance(bundle: Bundle?): FileManagerDetailFragment {
            val instance = FileManagerDetailFragment()
            instance.arguments = bundle
            return instance
        }
    }

    override fun getToolbarIconRes(): Int {
        return PageConstants.FILE_MANAGER_TOOLBAR_ICON
    }

    override fun getLayoutId2(): Int {
        return LayoutIds.DETAIL
    }

    override fun getPageType(mediaItem: MediaItem): Int {
        return if (mediaItem is VideoItem) PageConstants.VIDEO else PageConstants.IMAGE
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

    override fun applySlideShowSetting(setting: SlideShowSetting) {
        // The incoming setting is ignored, and a fresh SlideShowSetting is read from the pager's
        // context.
        setSlideControl(
            SlideShowControl(
                SlideShowSetting.from(viewPager.context),
                viewPager,
                items,
                slideCallback
            )
        )
        // The base pauseVideo runs here, not the override below.
        super.pauseVideo()
    }

    override fun pauseVideo() {
        val context = context
        if (context != null) {
            // Each call creates a new helper with this fragment as its listener and starts it.
            SlideShowHelper(context).apply {
                setListener(this@FileManagerDetailFragment)
                start()
            }
        }
    }
}
