/*
 * Media variant of the gallery detail pager, using the shared detail layout. Rotation and
 * transitions are off, and pages are typed video or image by a VideoItem check. The toolbar icon
 * and dismiss behaviour are left to the base fragment.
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

class MediaDetailFragment : BaseGalleryDetailFragment(), SlideShowHelper.SlideShowListener {
    companion object {
        fun newInstance(bundle: Bundle?): MediaDetailFragment {
            val instance = MediaDetailFragment()
            instance.arguments = bundle
            return instance
        }
    }

    override fun getLayoutId2(): Int {
        return LayoutIds.DETAIL
    }

    override fun supportsRotate(): Boolean {
        return false
    }

    /** The gallery pages open this screen without a shared-element transition. */
    override fun isTransitionEnabled(): Boolean {
        return false
    }

    override fun getPageType(mediaItem: MediaItem): Int {
        return if (mediaItem is VideoItem) PageConstants.VIDEO else PageConstants.IMAGE
    }

    override fun applySlideShowSetting(setting: SlideShowSetting) {
        // The setting argument goes unused; the control takes a fresh setting from the pager's
        // context, the current items and slideCallback.
        setSlideControl(
            SlideShowControl(
                SlideShowSetting.from(viewPager.context),
                viewPager,
                items,
                slideCallback
            )
        )
        // Calls the base pauseVideo, not the helper-starting override below.
        super.pauseVideo()
    }

    override fun pauseVideo() {
        val context = context
        if (context != null) {
            // A new helper is created on each call, reporting to this fragment.
            SlideShowHelper(context).apply {
                setListener(this@MediaDetailFragment)
                start()
            }
        }
    }
}
