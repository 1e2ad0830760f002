package com.fenvaro.photos.gallery.simple.ui.select.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import android.view.View
import app.gallery.listener.GalleryOptions
import app.gallery.listener.PositionListener
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ui.media.BaseMediaFragment

/**
 * The picker's media grid: always in selection mode, over the items of one album and media
 * type. A tap on a cell's select box picks or drops the item (up to the maximum); a tap on the
 * rest of the cell opens the preview.
 */
abstract class SelectMediaFragment : BaseMediaFragment() {
    private var maxCount = 9
    private var containVideo4K = true
    private var albumItem: AlbumItem? = null
    private var mediaType = 1
    private var containCameraBtn = false

    fun setMaxSelectCount(count: Int) {
        maxCount = count
    }

    fun setContainVideo4K(contain: Boolean) {
        containVideo4K = contain
    }

    fun setAlbumItem(album: AlbumItem?) {
        albumItem = album
    }

    fun setMediaType(type: Int) {
        mediaType = type
    }

    fun setContainCameraBtn(contain: Boolean) {
        containCameraBtn = contain
    }

    /** Shows the items of [album] of media [type], with the camera cell when [camera]. */
    fun switchAlbum(album: AlbumItem?, type: Int, camera: Boolean) {
        albumItem = album
        mediaType = type
        containCameraBtn = camera
        refreshData()
    }

    abstract fun isSampleMode(): Boolean

    abstract fun isSingleSelect(): Boolean

    override fun getMaxSelectCount(): Int = if (isSingleSelect()) 1 else maxCount

    override fun isSelectMode(): Boolean = true

    override fun getLayoutResId(): Int = R.layout.fragment_media_select

    override fun setupViews() {
        viewModel.childrenResult.observe(viewLifecycleOwner) { page ->
            adapter.submitItems(page.data)
            showNoPhotos(page.data.isEmpty())
        }
    }

    override fun refreshData() {
        val filterOutGif = parentFragment?.arguments?.getBoolean(ARG_FILTER_OUT_GIF) ?: false
        viewModel.getSelectAlbumChildrenList(
            albumItem, mediaType,
            spanCount = columnCount,
            containCameraBtn = containCameraBtn,
            filterOutGif = filterOutGif
        )
    }

    override fun releaseResources() {}

    /** The grid's cells report here; the tapped view tells picking from previewing. */
    override val itemClickListener: GalleryOptions = object : ItemOptions() {
        override fun onItemClick(view: View, position: Int) {
            if (view.id == R.id.select_box_view) {
                itemListener.onItemClick(view, position)
            } else {
                itemListener.onItemDetailClick(view, position)
            }
        }

        override fun isFastScroll(): Boolean = false
    }

    /** Camera and sample cells report here. */
    protected val selectCallback = object : PositionListener {
        override fun onPositionChanged(position: Int) {}

        // The camera cell: takes a photo with the camera app.
        override fun onDragEnd() {
            try {
                startActivity(Intent(MediaStore.ACTION_IMAGE_CAPTURE))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }

        override fun isDragging(): Boolean = false
    }

    private companion object {
        const val ARG_FILTER_OUT_GIF = "args-filter-out-gif"
    }
}
