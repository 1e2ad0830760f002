/*
 * Media cell built on BaseMediaHolder. It loads the select box image through Glide once, at
 * construction, and shows selection as a number instead of the base mark. GalleryOptions decides
 * whether a position can be selected and gives an item's selection order. While the
 * PositionListener is dragging, or when there is no listener, the number is hidden.
 */
package app.gallery.holder

import android.view.View
import android.widget.TextView
import app.gallery.listener.GalleryOptions
import app.gallery.listener.PositionListener
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import viewholder.BaseMediaHolder

open class MediaHolder(
    itemView: View,
    private val mediaHoldListener: GalleryOptions,
    private val selectListener: PositionListener?
) : BaseMediaHolder(itemView, mediaHoldListener) {

    init {
        val mRequestManager = Glide.with(itemView.context)
        val requestBuilder = mRequestManager.load(R.drawable.select_box)
        requestBuilder.into(getSelectBoxView())
    }

    override fun updateSelectState(mediaItem: MediaItem) {
        super.updateSelectState(mediaItem)
        getSelectMarkView().visibility = View.GONE
        if (getSelectIndexView() is TextView) {
            if (mediaHoldListener.canSelect(bindingAdapterPosition)) {
                if (selectListener == null || selectListener.isDragging()) {
                    getSelectIndexView().visibility = View.GONE
                } else {
                    getSelectIndexView().visibility = View.VISIBLE
                    // A result of -1 shows empty text; any other result is shown plus one, so 0
                    // shows "1" and 4 shows "5".
                    val position = mediaHoldListener.getPositionOf(mediaItem)
                    (getSelectIndexView() as TextView).text = if (position == -1) "" else (position + 1).toString()
                }
            }
        }
    }

}
