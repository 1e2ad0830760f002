/*
 * Media cell that greys out positions which cannot be selected. Headers and selectable positions
 * hide select_enabled_overlay and then behave as in MediaHolder. Any other position hides the mark
 * and index views and shows the overlay instead. The select box is enabled for headers and
 * selectable positions, and disabled otherwise.
 */
package app.gallery.holder

import android.view.View
import app.gallery.listener.GalleryOptions
import app.gallery.listener.PositionListener
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R

class SelectableMediaHolder(itemView: View, mediaHoldListener: GalleryOptions, selectListener: PositionListener?) :
    MediaHolder(itemView, mediaHoldListener, selectListener) {

    private val selectEnabledOverlay: View = itemView.findViewById(R.id.select_enabled_overlay)
    /**
     * Keeps its own copies of the constructor arguments, because MediaHolder's properties are
     * private.
     */
    private val mediaHoldListener: GalleryOptions = mediaHoldListener
    private val selectListener: PositionListener? = selectListener

    override fun updateSelectState(mediaItem: MediaItem) {
        val header = mediaHoldListener.isHeader(bindingAdapterPosition)
        if (header || mediaHoldListener.canSelect(bindingAdapterPosition)) {
            // Each visibility is written only when it differs from the target state.
            if (selectEnabledOverlay.visibility == View.VISIBLE) {
                selectEnabledOverlay.visibility = View.GONE
            }
            // For a header that canSelect rejects, MediaHolder only hides the mark and leaves the
            // index view as it was.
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
            mediaHoldListener.isHeader(bindingAdapterPosition) || mediaHoldListener.canSelect(bindingAdapterPosition)
    }
}
