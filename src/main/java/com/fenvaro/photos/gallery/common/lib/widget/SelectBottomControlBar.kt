/*
 * A bottom action bar for multi-selection screens that turns taps on its buttons into calls on
 * mCallback and enables or disables those buttons to match the current selection. Each button is a
 * clickable layout with an inner icon view, and the enabled state is set on both. Layout-mode
 * setters hide the share, collage, more and favorite buttons and reveal the buttons for that mode.
 * updateSelection then chooses which group of buttons to refresh. onFinishInflate must run before
 * any setter, showCollage or updateSelection, because they all touch lateinit views.
 */
package com.fenvaro.photos.gallery.common.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import callbacks.SelectBarCallback
import res.GalleryIds
import util.ViewUtils

class SelectBottomControlBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Clickable containers: their ids are what onClick matches on, and most of them are enabled or
     * disabled together with the icon views below.
     */
    private lateinit var shareLayout: LinearLayout
    private lateinit var collageLayout: ViewGroup
    private lateinit var favoriteLayout: LinearLayout
    private lateinit var renameLayout: LinearLayout
    private lateinit var deleteLayout: LinearLayout
    private lateinit var moreLayout: LinearLayout
    private lateinit var recoverLayout: LinearLayout
    private lateinit var decryptLayout: LinearLayout

    /**
     * Inner icons of the layouts above; their enabled or selected state is set separately from the
     * containers.
     */
    private lateinit var shareView: View
    private lateinit var collageView: View
    private lateinit var favoriteView: View
    private lateinit var renameView: View
    private lateinit var deleteView: View
    private lateinit var moreView: View
    private lateinit var recoverView: View
    private lateinit var decryptView: View

    private lateinit var collageAdIcon: View

    var mCallback: SelectBarCallback? = null
    /**
     * Shared by updateCommonButtons, which recomputes it from each selection, and by the favorite
     * click, which flips it; it drives both the value sent to onFavoriteClick and the favorite
     * icon's selected state.
     */
    private var allFavorite = false

    private var selectAlbum = false

    /**
     * updateSelection checks this before privateMode, so when both are true the recycler buttons
     * are the ones refreshed.
     */
    private var recycler = false

    private var privateMode = false

    /**
     * The setter writes to collageLayout, so assigning it before onFinishInflate throws
     * UninitializedPropertyAccessException.
     */
    var showCollage = true
        set(value) {
            field = value
            collageLayout.visibility = if (value) VISIBLE else GONE
        }

    /**
     * Binds every lateinit view from the inflated children and registers this bar as the single
     * click listener for all eight layouts.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        shareLayout = findViewById(GalleryIds.select_share_layout)
        collageLayout = findViewById(GalleryIds.select_collage_layout)
        favoriteLayout = findViewById(GalleryIds.select_favorite_layout)
        renameLayout = findViewById(GalleryIds.select_rename_layout)
        deleteLayout = findViewById(GalleryIds.select_delete_layout)
        moreLayout = findViewById(GalleryIds.select_more_layout)
        recoverLayout = findViewById(GalleryIds.select_recover_layout)
        decryptLayout = findViewById(GalleryIds.select_decrypt_layout)

        shareView = findViewById(GalleryIds.select_share_view)
        collageView = findViewById(GalleryIds.select_collage_view)
        favoriteView = findViewById(GalleryIds.select_favorite_view)
        renameView = findViewById(GalleryIds.select_rename_view)
        deleteView = findViewById(GalleryIds.select_delete_view)
        moreView = findViewById(GalleryIds.select_more_view)
        recoverView = findViewById(GalleryIds.select_recover_view)
        decryptView = findViewById(GalleryIds.select_decrypt_view)

        collageAdIcon = findViewById(GalleryIds.select_collage_ad_icon)

        shareLayout.setOnClickListener(this)
        collageLayout.setOnClickListener(this)
        favoriteLayout.setOnClickListener(this)
        renameLayout.setOnClickListener(this)
        deleteLayout.setOnClickListener(this)
        moreLayout.setOnClickListener(this)
        recoverLayout.setOnClickListener(this)
        decryptLayout.setOnClickListener(this)
    }

    /**
     * With mCallback null, taps do nothing except the favorite tap, which still flips allFavorite
     * and the icon state.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            GalleryIds.select_share_layout -> {
                mCallback?.onShareClick()
            }
            GalleryIds.select_collage_layout -> {
                mCallback?.onCollageClick()
            }
            GalleryIds.select_favorite_layout -> {
                // The value sent is the new state: if every selected item was already a favorite,
                // false is sent (unfavorite all); otherwise true is sent.
                if (allFavorite) {
                    allFavorite = false
                    mCallback?.onFavoriteClick(allFavorite)
                    favoriteView.isSelected = false
                } else {
                    allFavorite = true
                    mCallback?.onFavoriteClick(allFavorite)
                    favoriteView.isSelected = true
                }
            }
            GalleryIds.select_rename_layout -> {
                mCallback?.onRenameClick()
            }
            GalleryIds.select_delete_layout -> {
                mCallback?.onDeleteClick()
            }
            GalleryIds.select_more_layout -> {
                mCallback?.onMoreClick(v)
            }
            GalleryIds.select_recover_layout -> {
                mCallback?.onRestoreClick()
            }
            GalleryIds.select_decrypt_layout -> {
                mCallback?.onPrivateClick()
            }
        }
    }

    /**
     * Only a true value changes visibility; passing false updates the flag and leaves the buttons
     * as they are.
     */
    fun setPrivate(value: Boolean) {
        privateMode = value
        if (value) {
            shareLayout.visibility = GONE
            collageLayout.visibility = GONE
            moreLayout.visibility = GONE
            favoriteLayout.visibility = GONE
            deleteLayout.visibility = VISIBLE
            decryptLayout.visibility = VISIBLE
        }
    }

    /**
     * Like setPrivate, only true changes visibility; the recover button takes the place of the
     * hidden actions.
     */
    fun setRecycler(value: Boolean) {
        recycler = value
        if (value) {
            shareLayout.visibility = GONE
            collageLayout.visibility = GONE
            moreLayout.visibility = GONE
            favoriteLayout.visibility = GONE
            recoverLayout.visibility = VISIBLE
        }
    }

    /**
     * Hides the same four buttons and shows rename in their place when value is true.
     */
    fun setSelectAlbum(value: Boolean) {
        selectAlbum = value
        if (value) {
            shareLayout.visibility = GONE
            collageLayout.visibility = GONE
            moreLayout.visibility = GONE
            favoriteLayout.visibility = GONE
            renameLayout.visibility = VISIBLE
        }
    }

    fun setCollageAdVisible(visible: Boolean) {
        collageAdIcon.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * Recycler mode takes priority over private mode, and any other state falls through to the
     * common buttons.
     */
    fun updateSelection(mediaItems: List<MediaItem>) {
        if (recycler) {
            updateRecyclerButtons(mediaItems)
        } else if (privateMode) {
            updatePrivateButtons(mediaItems)
        } else {
            updateCommonButtons(mediaItems)
        }
    }

    /**
     * The rename, recover and decrypt buttons are never touched here.
     */
    private fun updateCommonButtons(data: List<MediaItem>) {
        // An empty selection disables every common action, including the collage ad icon.
        if (data.isEmpty()) {
            ViewUtils.setEnabledState(shareLayout, false)
            ViewUtils.setEnabledState(collageLayout, false)
            ViewUtils.setEnabledState(deleteLayout, false)
            ViewUtils.setEnabledState(favoriteLayout, false)
            ViewUtils.setEnabledState(moreLayout, false)

            ViewUtils.setEnabledState(shareView, false)
            ViewUtils.setEnabledState(deleteView, false)
            ViewUtils.setEnabledState(favoriteView, false)
            ViewUtils.setEnabledState(favoriteView, false)
            ViewUtils.setEnabledState(moreView, false)
            ViewUtils.setEnabledState(collageView, false)
            ViewUtils.setEnabledState(collageAdIcon, false)
        } else {
            ViewUtils.setEnabledState(deleteLayout, true)
            ViewUtils.setEnabledState(favoriteLayout, true)
            ViewUtils.setEnabledState(moreLayout, true)

            ViewUtils.setEnabledState(favoriteView, true)
            ViewUtils.setEnabledState(deleteView, true)
            ViewUtils.setEnabledState(moreView, true)

            // Starts true and any non-favorite clears it, so [favorite, non-favorite] gives false
            // and the next favorite tap marks all items as favorites.
            allFavorite = true
            var containImage = false
            var containVideo = false
            // Items that are neither ImageItem nor VideoItem set neither flag.
            data.forEach {
                if (!it.isFavorite) {
                    allFavorite = false
                }
                if (it is ImageItem) {
                    containImage = true
                } else if (it is VideoItem) {
                    containVideo = true
                }
            }
            favoriteView.isSelected = allFavorite
            // A mix of images and videos disables both share and collage.
            if (containImage && containVideo) {
                ViewUtils.setEnabledState(shareLayout, false)
                ViewUtils.setEnabledState(shareView, false)
                ViewUtils.setEnabledState(collageAdIcon, false)
                ViewUtils.setEnabledState(collageLayout, false)
                ViewUtils.setEnabledState(collageView, false)
            } else {
                ViewUtils.setEnabledState(shareLayout, true)
                ViewUtils.setEnabledState(shareView, true)
                // Collage is only offered for 2 to 9 items without videos
                val collageEnabled = data.size in 2..9 && !containVideo
                // Example: 3 images enables collage; 10 images disables it; 2 videos keep share
                // enabled but disable collage.
                ViewUtils.setEnabledState(collageLayout, collageEnabled)
                ViewUtils.setEnabledState(collageAdIcon, collageEnabled)
                ViewUtils.setEnabledState(collageView, collageEnabled)
            }
        }
    }

    /**
     * Decrypt is enabled at once, while the delete state is applied through post, so it takes
     * effect only once the posted runnable runs on the view's message queue.
     */
    private fun updatePrivateButtons(data: List<MediaItem>) {
        val mEnable = data.isNotEmpty()
        decryptView.isEnabled = mEnable
        decryptLayout.isEnabled = mEnable
        deleteView.post { deleteView.isEnabled = mEnable }
        deleteLayout.post { deleteLayout.isEnabled = mEnable }
    }

    /**
     * Mirrors updatePrivateButtons, with recover in place of decrypt; delete is again updated
     * through post.
     */
    private fun updateRecyclerButtons(data: List<MediaItem>) {
        val mEnable = data.isNotEmpty()
        recoverView.isEnabled = mEnable
        recoverLayout.isEnabled = mEnable
        deleteView.post { deleteView.isEnabled = mEnable }
        deleteLayout.post { deleteLayout.isEnabled = mEnable }
    }
}
