/*
 * Drives a multi-select media grid: it gives a SimpleMediaAdapter an options callback that answers
 * selection, click and display questions, and it opens a detail screen for a tapped item. Each
 * change to the view model's item list is copied into a local list, and position lookups scan that
 * copy. Whether an item is selectable depends on its type and on minVideoDuration, so changing the
 * duration needs an adapter refresh before rows reflect it. newInstance applies its settings to a
 * fresh instance before the caller attaches it.
 */
package com.fenvaro.photos.gallery.simple.ui.select.fragment

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import app.gallery.adapter.SimpleMediaAdapter
import app.gallery.listener.GalleryOptions
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailActivity
import adapter.GalleryAdapter
import model.ViewItem

class MediaSelectFragment : SelectMediaFragment() {
    /**
     * Copy of viewModel.itemList, replaced on each emission by updateSelectedItems and scanned by
     * getPositionOf.
     */
    private val selectedItems2 = mutableListOf<ViewItem>()
    /**
     * At the default of 0, no non-negative video duration falls below it, so no video is excluded.
     */
    private var minVideoDuration: Long = 0L

    override fun setupViews() {
        super.setupViews()
        // Registered against the view lifecycle, so the copy stops updating once the view is
        // destroyed.
        viewModel.itemList.observe(viewLifecycleOwner, ::updateSelectedItems)
    }

    override fun openDetail(view: View, position: Int) {
        val preClassName = MediaSelectFragment::class.simpleName
        activity?.let {
            adapter.getItem(position)?.let { mediaItem ->
                if (mediaItem is MediaItem) {
                    // Only multi-select mode publishes the current selection to the shared
                    // GalleryLiveData before the detail screen opens; a maximum of 1, or
                    // non-select mode, skips this.
                    if (isSelectMode() && getMaxSelectCount() != 1) {
                        GalleryLiveData.albumListLiveData.value = selectedItems
                    }
                    val intent = Intent(it, SelectDetailActivity::class.java)
                    saveSelectedToBus(mediaItem)
                    saveDetailIndex(position)
                    // Reuses the fragment's own arguments, so whatever they already hold travels
                    // with the intent; the puts below also land in that same bundle.
                    val bundle = this.arguments ?: Bundle()
                    bundle.putParcelable("args-items", mediaItem)
                    bundle.putString("args-from-fragment", preClassName)
                    bundle.putInt("args-max-select-count", getMaxSelectCount())
                    bundle.putLong("args-min-video-duration", minVideoDuration)
                    intent.putExtras(bundle)
                    // The shared-element pair uses the item's dateAdded, as text, as its
                    // transition name.
                    val option =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                            it,
                            Pair.create(view, mediaItem.dateAdded.toString())
                        )
                    // Request code 1 marks this detail launch when its result comes back.
                    startActivityForResult(intent, 1, option.toBundle())
                }
            }
        }
    }

    override fun isSampleMode(): Boolean = false

    override fun isSingleSelect(): Boolean = false

    private fun updateSelectedItems(updateItems: MutableList<ViewItem>?) {
        // A null emission leaves the copy empty.
        selectedItems2.clear()
        updateItems?.let { selectedItems2.addAll(it) }
    }

    fun isSelectable(position: Int): Boolean {
        // An item is blocked when it is a video shorter than minVideoDuration or an image whose
        // mimeType is "image/gif". The non-short-circuit or evaluates both checks. Example: with a
        // minimum of 3000, a video of duration 2000 gives false.
        adapter.getItem(position)?.let { galleryItem ->
            return if ((galleryItem is VideoItem && galleryItem.duration < minVideoDuration) or
                (galleryItem is ImageItem && TextUtils.equals(galleryItem.mimeType, "image/gif"))
            ) {
                false
            } else true
        }
        // A position with no item counts as selectable.
        return true
    }

    fun setMinVideoDuration(duration: Long, isRefresh: Boolean) {
        minVideoDuration = duration
        // With isRefresh false the value is only stored; with true every row is also re-bound
        // through notifyAllChanged.
        if (isRefresh) adapter.notifyAllChanged()
    }

    private val adapterCallback = object : GalleryOptions {
        override fun isSelectionMode(): Boolean = isSelectMode()

        // Scans the whole list, matching on dateAdded; the last match wins, and -1 means nothing
        // matched. Example: entries at positions 2 and 5 with the same dateAdded return 5.
        override fun getPositionOf(mediaItem: MediaItem): Int {
            var position = -1
            selectedItems2.forEach {
                val flag = it.mediaItem?.dateAdded == mediaItem.dateAdded
                if (flag) position = it.position
            }
            return position
        }

        override fun canSelect(position: Int): Boolean = itemClickListener.canSelect(position)

        override fun isFastScroll(): Boolean = itemClickListener.isFastScroll()

        override fun getGlideRequest(): RequestBuilder<Drawable> = itemClickListener.getGlideRequest()

        override fun isEmpty(): Boolean = shouldShowDateHeader()

        override fun getCount(): Int = layoutManager?.spanCount ?: 0

        override fun getPlaceholder(): Drawable? = itemClickListener.getPlaceholder()

        override fun getSpanCount(): Int = getMaxSelectCount()

        override fun onItemClick(view: View, position: Int) {
            // In select mode, a click goes through only when both isHeader (which delegates to
            // isSelectable) and canSelect pass; outside select mode, only canSelect is checked.
            if ((if (isSelectMode()) {
                    isHeader(position)
                } else true) && canSelect(position)
            ) {
                itemClickListener.onItemClick(view,position)
            }
        }

        override fun onItemDoubleTap(view: View?, position: Int) =
            itemClickListener.onItemDoubleTap(view,position)

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
        }

        override fun onItemLongPress(view: View?, position: Int) =
            itemClickListener.onItemLongPress(view,position)

        override fun isHeader(position: Int): Boolean = isSelectable(position)
    }

    override fun createAdapter(): GalleryAdapter {
        return SimpleMediaAdapter(
            layoutInflater,
            listUpdateCallback,
            adapterCallback,
            mSelectListener = selectCallback
        )
    }

    companion object {
        fun newInstance(
            maxSelectCount: Int,
            containVideo4K: Boolean,
            albumItem: AlbumItem?,
            mediaType: Int,
            containCameraBtn: Boolean
        ): MediaSelectFragment =
            MediaSelectFragment().apply {
                // These settings are applied to the new instance before any caller attaches it.
                setMaxSelectCount(maxSelectCount)
                setContainVideo4K(containVideo4K)
                setAlbumItem(albumItem)
                setMediaType(mediaType)
                setContainCameraBtn(containCameraBtn)
            }
    }
}
