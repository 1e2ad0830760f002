/*
 * Video cell on BaseMediaHolder. It loads the select box image through Glide at construction and
 * writes the formatted duration on bind unless GalleryOptions reports fast scrolling. A selectable
 * position shows its selection order as a number, hidden while the PositionListener is dragging or
 * absent. A header that cannot be selected leaves the index view unchanged. Any position that is
 * neither a header nor selectable makes the index view visible.
 */
package app.gallery.holder

import android.view.View
import android.widget.TextView
import app.gallery.listener.GalleryOptions
import app.gallery.listener.PositionListener
import app.gallery.util.TimeFormatter
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import viewholder.BaseMediaHolder

open class VideoHolder(
    itemView: View,
    private val mediaHoldListener: GalleryOptions,
    private val selectListener: PositionListener?
) : BaseMediaHolder(itemView, mediaHoldListener) {

    private val videoDuration = itemView.findViewById<TextView>(R.id.cgallery_video_duration)


    init {
        val mRequestManager = Glide.with(itemView.context)
        val requestBuilder = mRequestManager.load(R.drawable.select_box)
        requestBuilder.into(getSelectBoxView())
    }

    override fun updateSelectState(mediaItem: MediaItem) {
        super.updateSelectState(mediaItem)
        getSelectMarkView().visibility = View.GONE
        // Both flags are read from bindingAdapterPosition, so the cell must be bound to an adapter
        // position when this runs.
        val header = mediaHoldListener.isHeader(bindingAdapterPosition)
        val select = mediaHoldListener.canSelect(bindingAdapterPosition)
        if (header || select) {
            // The number is only for selectable positions; a header that canSelect rejects skips
            // this block.
            if (getSelectIndexView() is TextView && select) {
                if (selectListener == null || selectListener.isDragging()) {
                    getSelectIndexView().visibility = View.GONE
                } else {
                    // -1 shows empty text; any other order is shown 1-based, so 2 becomes "3".
                    val position = mediaHoldListener.getPositionOf(mediaItem)
                    (getSelectIndexView() as TextView).text = if (position == -1) "" else (position + 1).toString()
                    getSelectIndexView().visibility = View.VISIBLE
                }
            }
        } else {
            if (getSelectMarkView().visibility == View.VISIBLE) {
                getSelectMarkView().visibility = View.GONE
            }
            // Shows the index view with whatever text it last held, since no text is set on this
            // path.
            if (getSelectIndexView().visibility != View.VISIBLE) {
                getSelectIndexView().visibility = View.VISIBLE
            }
        }
    }

    override fun bindMedia(mediaItem: MediaItem) {
        super.bindMedia(mediaItem)
        // During fast scroll the duration text is left as the previous bind wrote it.
        if (mediaItem is VideoItem && !mediaHoldListener.isFastScroll()) {
            videoDuration.text = TimeFormatter.formatDuration(mediaItem.duration)
        }
    }
}
