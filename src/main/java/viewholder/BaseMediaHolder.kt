package viewholder

import android.view.View
import android.widget.ImageView
import app.gallery.listener.GalleryOptions
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ext.itemTag

/**
 * A media cell: the thumbnail, and in selection mode the select box, the selected mark and the
 * pick's number. A tap on the cell or its select box goes to [GalleryOptions.onItemClick] with
 * the tapped view; a long press to [GalleryOptions.onItemLongPress].
 */
open class BaseMediaHolder(itemView: View, private val options: GalleryOptions) : ItemHolder(itemView) {

    private val imageView: ImageView = itemView.findViewById(R.id.iv_image)
    private val selectBox: ImageView = itemView.findViewById(R.id.select_box_view)
    private val selectMark: View = itemView.findViewById(R.id.select_mark_view)
    private val selectIndex: View = itemView.findViewById(R.id.select_index_view)

    init {
        itemView.setOnClickListener { options.onItemClick(it, bindingAdapterPosition) }
        selectBox.setOnClickListener { options.onItemClick(it, bindingAdapterPosition) }
        itemView.setOnLongClickListener {
            options.onItemLongPress(it, bindingAdapterPosition)
            true
        }
    }

    fun getSelectBoxView(): ImageView = selectBox

    fun getSelectMarkView(): View = selectMark

    fun getSelectIndexView(): View = selectIndex

    override fun bind(item: MediaItem) {
        bindMedia(item)
        updateSelectBox()
        updateSelectState(item)
    }

    open fun bindMedia(mediaItem: MediaItem) {
        itemView.tag = mediaItem.itemTag
        imageView.transitionName = mediaItem.itemTag
        options.getGlideRequest()
            .load(mediaItem.uri)
            .placeholder(options.getPlaceholder())
            .into(imageView)
    }

    /** Shows whether the item is picked: the mark and number show only for a pick. */
    open fun updateSelectState(mediaItem: MediaItem) {
        val selected = options.isSelectionMode() && options.getPositionOf(mediaItem) != -1
        selectBox.isSelected = selected
        selectMark.visibility = if (selected) View.VISIBLE else View.GONE
        selectIndex.visibility = if (selected) View.VISIBLE else View.GONE
    }

    /** The select box shows only in selection mode. */
    open fun updateSelectBox() {
        selectBox.visibility = if (options.isSelectionMode()) View.VISIBLE else View.GONE
    }
}
