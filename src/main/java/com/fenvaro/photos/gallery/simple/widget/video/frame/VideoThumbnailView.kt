/*
 * Shows a horizontal, scrollable strip of video preview frames. loadThumbnails fills a shared list
 * with one frame per evenly spaced time, plus an empty-uri placeholder at each end. The adapter is
 * created on the first layout and reads that same list, so frames queued before layout appear once
 * it attaches. The first onLayout sizes placeholders to half the view width and frames to a square
 * of a quarter of that half (an eighth on tablets), then reports the frame count and size to the
 * listener. Frames are loaded through Glide, cached by uri and time.
 */
package com.fenvaro.photos.gallery.simple.widget.video.frame

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ext.isTablet
import com.bumptech.glide.signature.ObjectKey
import app.gallery.util.DisplayUtils

/**
 * 视频预览帧
 */
class VideoThumbnailView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Half the layout width. Before the first layout it falls back to half the screen's long side
     * on tablets, or half its short side otherwise, computed once while the field is zero.
     */
    var mHalfScreenWidth: Int = 0
        get() {
            if (field == 0) {
                field = if (context.isTablet()) {
                    DisplayUtils.getScreenLongSide() / 2
                } else {
                    DisplayUtils.getScreenShortSide() / 2
                }
            }
            return field
        }
    private var uri: Uri? = null
    /**
     * Side of one frame in pixels. Until layout sets it, this is the screen's long side / 16 on
     * tablets or short side / 8 otherwise, e.g. 1080 / 8 = 135.
     */
    var mItemWidth = 0
        get() {
            if (field == 0) {
                field = if (context.isTablet()) {
                    DisplayUtils.getScreenLongSide() / 16
                } else {
                    DisplayUtils.getScreenShortSide() / 8
                }
            }
            return field
        }

    private var thumbCount = 0
    /**
     * True until the first onLayout, so sizing, adapter creation and the listener call happen only
     * once.
     */
    private var pendingLayout = true
    private val thumbnails = mutableListOf<Thumbnail>()
    var mItemWidthChangeListener: ItemWidthChangeListener? = null

    init {
        setHasFixedSize(true)
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    fun loadThumbnails(
        uri: Uri,
        startUs: Long, durationUs: Long, count: Int
    ) {
        val cUri = uri.toString()
        // The same uri as last time leaves the list untouched, even if start, duration or count
        // differ.
        if (TextUtils.equals(cUri, this.uri?.toString())) return
        this.uri = uri
        thumbCount = count
        thumbnails.clear()
        for (i in 0 until count) {
            // Frames are evenly spaced: count 4, startUs 0 and durationUs 8_000_000 give 0,
            // 2_000_000, 4_000_000 and 6_000_000, so the end time itself is never a frame.
            thumbnails.add(Thumbnail(uri, startUs + (i * 1f / count * durationUs).toLong()))
        }
        // Empty-uri entries become placeholders in the adapter; with count 0 only these two
        // entries remain.
        thumbnails.add(0, Thumbnail(Uri.EMPTY, 0))
        thumbnails.add(Thumbnail(Uri.EMPTY, durationUs))
        // The adapter is null before the first layout; once created, it reads the already filled
        // list.
        adapter?.notifyDataSetChanged()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (pendingLayout) {
            // The measured width replaces the screen-based fallback, so frames become width / 8,
            // or width / 16 on tablets, e.g. 1080 / 2 / 4 = 135.
            mHalfScreenWidth = (right - left) / 2
            mItemWidth = if (context.isTablet()) {
                mHalfScreenWidth / 8
            } else {
                mHalfScreenWidth / 4
            }
            // Each leading and trailing placeholder is half the view wide, so the strip can scroll
            // until its first or last frame reaches the centre; the item height passed here is the
            // frame side.
            if (adapter == null) {
                adapter = VideoThumbAdapter(context, thumbnails)
                (adapter as VideoThumbAdapter).setItemWidth(mHalfScreenWidth)
                (adapter as VideoThumbAdapter).setItemHeight(mItemWidth)
            }
            pendingLayout = false
            // thumbCount is still 0 here if loadThumbnails has not run yet.
            mItemWidthChangeListener?.onItemWidthChanged(thumbCount, mItemWidth)
        }
    }

    interface ItemWidthChangeListener {
        fun onItemWidthChanged(thumbCount: Int, itemWidth: Int)
    }

    class VideoThumbAdapter constructor(
        context: Context, private val dataList: MutableList<Thumbnail>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            private const val TYPE_THUMB: Int = 0
            private const val TYPE_PLACEHOLDER: Int = 1
        }

        private var itemWidth = 0
        private var itemHeight = 0
        private val inflater: LayoutInflater = LayoutInflater.from(context)


        override fun getItemViewType(position: Int): Int {
            val item = dataList[position]
            // Placeholders are told apart only by an empty uri string.
            return if (TextUtils.equals(item.uri.toString(), Uri.EMPTY.toString())) {
                TYPE_PLACEHOLDER
            } else TYPE_THUMB
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder
            if (viewType == TYPE_THUMB) {
                val view = inflater.inflate(
                    R.layout.layout_video_thumb, parent, false
                )
                // itemHeight is passed as the holder's side, giving square frames.
                holder = VideoThumbHolder(view, itemHeight)
            } else {
                val view = inflater.inflate(R.layout.layout_placeholder, parent, false)
                val layoutParams = view.layoutParams
                layoutParams.width = itemWidth
                layoutParams.height = itemHeight
                holder = PlaceholderHolder(view)
            }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Placeholders need no binding; only frame holders load an image.
            val thumb = dataList[position]
            when (holder) {
                is VideoThumbHolder -> holder.bind(thumb)
            }
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        fun setItemWidth(width: Int) {
            this.itemWidth = width
        }

        fun setItemHeight(height: Int) {
            this.itemHeight = height
        }

        class VideoThumbHolder(itemView: View, itemWidth: Int) :
            RecyclerView.ViewHolder(itemView) {
            private val thumbView: AppCompatImageView = itemView.findViewById(R.id.video_thumb)

            init {
                val layoutParams = thumbView.layoutParams
                // A side of zero keeps the sizes from the layout file.
                if (itemWidth > 0) {
                    layoutParams.width = itemWidth
                    layoutParams.height = itemWidth
                    thumbView.layoutParams = layoutParams
                }
            }

            fun bind(thumbnail: Thumbnail) {
                val uri = thumbnail.uri
                val thumbTimeUs = thumbnail.timeUs
                // The Thumbnail itself is the Glide model. This key combines uri and time, so
                // frames of one video at different times are cached separately.
                val toLeanCacheKey = "${uri}_${thumbTimeUs}"
                Glide.with(thumbView).asDrawable().load(thumbnail)
                    .signature(ObjectKey(toLeanCacheKey))
                    .placeholder(ColorDrawable(Color.parseColor("#474747")))
                    .into(thumbView)
            }
        }

        class PlaceholderHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
