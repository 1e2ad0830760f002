/*
 * Video cell that greys out positions which cannot be selected. Headers and selectable positions
 * hide select_enabled_overlay and defer to VideoHolder. Any other position hides the mark and
 * index views and shows the overlay instead. The select box is enabled only for headers and
 * selectable positions.
 */
package app.gallery.holder

import android.view.View
import app.gallery.listener.GalleryOptions
import app.gallery.listener.PositionListener
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R

class SelectableVideoHolder(itemView: View, mediaHoldListener: GalleryOptions, selectListener: PositionListener?) :
    VideoHolder(itemView, mediaHoldListener, selectListener) {

    private val selectEnabledOverlay: View = itemView.findViewById(R.id.select_enabled_overlay)
    /**
     * Own copies of the constructor arguments, because VideoHolder's properties are private.
     */
    private val mediaHoldListener3: GalleryOptions = mediaHoldListener
    private val selectListener3: PositionListener? = selectListener

    override fun updateSelectState(mediaItem: MediaItem) {
        val header = mediaHoldListener3.isHeader(bindingAdapterPosition)
        if (header || mediaHoldListener3.canSelect(bindingAdapterPosition)) {
            // Visibility is set only when it differs from the wanted state.
            if (selectEnabledOverlay.visibility == View.VISIBLE) {
                selectEnabledOverlay.visibility = View.GONE
            }
            // VideoHolder checks the same header-or-selectable condition, so its branch that makes
            // the index visible is not reached from here. A header that canSelect rejects keeps
            // its index view unchanged.
            super.updateSelectState(mediaItem)
        } else {
            if (getSelectMarkView().visibility == View.VISIBLE) {
                getSelectMarkView().visibility = View.GONE
            }
            if (getSelectIndexView().visibility == View.VISIBLE) {
                getSelectIndexView().visibility = View.GONE
            }
            if (selectEnabledOverlay.visibility != View.VISIBLE) {
                selectEnabledOverlay.visibility = View.VISIBLE
            }
        }
    }

    override fun updateSelectBox() {
        super.updateSelectBox()
        getSelectBoxView().isEnabled =
            mediaHoldListener3.isHeader(bindingAdapterPosition) || mediaHoldListener3.canSelect(bindingAdapterPosition)
    }
}
