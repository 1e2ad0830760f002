/*
 * Bottom action bar for the media detail screen that switches its button set by mode and forwards
 * taps to the inherited callback. Setting mRecycled or mPrivated shows the recover or decrypt
 * button and hides the normal actions, while mFavorited drives the favorite icon's selected state.
 * The screen-flip button is shown only when the bar is inflated in landscape. Its icon can be
 * swapped between the rotate, unlock and default drawables.
 */
package com.fenvaro.photos.gallery.common.lib.widget

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar
import n7.GalleryDrawables
import n7.GalleryIds
import n7.GalleryLayouts

open class GalleryDetailBottomControlBar : DetailBottomControlBar {
    /**
     * These initializers call findViewById after the superclass constructor returns, so the layout
     * from getLayoutID must already be inflated by then.
     */
    private val favoriteLayout: ViewGroup = findViewById(GalleryIds.bottom_control_favorite)
    private val favoriteIcon: View = findViewById(GalleryIds.bottom_control_favorite_icon)

    private val recoverLayout: ViewGroup = findViewById(GalleryIds.bottom_control_recover)
    private val decryptLayout: ViewGroup = findViewById(GalleryIds.bottom_control_decrypt)

    var mRecycled = false
        set(value) {
            field = value
            if (value) {
                recoverLayout.visibility = View.VISIBLE
                favoriteLayout.visibility = GONE
                getMShareLayout().visibility = GONE
                getMEditLayout().visibility = GONE
                getMMoreLayout().visibility = GONE
            }
        }

    var mPrivated = false
        set(value) {
            field = value
            if (value) {
                decryptLayout.visibility = View.VISIBLE
                favoriteLayout.visibility = GONE
                getMShareLayout().visibility = GONE
                getMEditLayout().visibility = GONE
            }
        }

    var mFavorited = false
        set(value) {
            field = value
            favoriteIcon.isSelected = value
        }

    private val screenFlipLayout: ViewGroup = findViewById(GalleryIds.screen_flip_layout)
    private val screenFlipIcon: ImageView = findViewById(GalleryIds.screen_flip_icon)

    override fun getLayoutID(): Int {
        return GalleryLayouts.detail_bottom_control_bar
    }

    constructor(context: Context) : this(context, null)

    constructor(
            context: Context,
            attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyle: Int
    ) : super(context, attrs, defStyle) {
        // The toggle happens first, so onSelectionChanged receives the new state: tapping while
        // unfavorited sends true.
        favoriteLayout.setOnClickListener {
            mFavorited = !mFavorited
            getMCallback()?.onSelectionChanged(mFavorited)
        }
        recoverLayout.setOnClickListener {
            getMCallback()?.onShow()
        }
        decryptLayout.setOnClickListener {
            getMCallback()?.onHide()
        }
        screenFlipLayout.setOnClickListener {
            getMCallback()?.onStop()
        }
    }

    fun postEditAdIconVisible(visible: Boolean) {
        // Posting defers the change onto the view's UI message queue, so callers need not be on
        // the main thread.
        getMEditAdIcon().post {
            getMEditAdIcon().visibility = if (visible) View.VISIBLE else GONE
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Orientation is read only once here, and a later rotation does not run this again, so
        // callers use hideScreenFlipLayout to hide the button.
        screenFlipLayout.visibility = if (isLandscape(context)) View.VISIBLE else GONE
    }

    fun hideScreenFlipLayout() {
        screenFlipLayout.visibility = GONE
    }

    private fun isLandscape(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    fun setRotateIcon(rotateDrawable: Drawable) {
        screenFlipIcon.setImageDrawable(rotateDrawable)
    }

    fun resetScreenFlipIcon() {
        screenFlipIcon.setImageResource(GalleryDrawables.screen_flip)
    }

    fun setUnlockIcon(unLockDrawable: Drawable) {
        screenFlipIcon.setImageDrawable(unLockDrawable)
    }
}
