/*
 * Binds the picker's slot row. Each ViewItem becomes a slot with a thumbnail, an optional label,
 * and a remove button that appears only when the slot holds media. Taps on a slot or on its remove
 * button move selectedCount, report to the Listener, and redraw every slot.
 */
package selected

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import model.ViewItem

/**
 * The picker's row of slots. [selectedCount] is the slot the next pick fills; a tap on a slot
 * makes it that slot, a tap on a filled slot's remove button gives its pick back.
 */
class SelectedAdapter(
    private val layoutInflater: LayoutInflater,
    private val items: List<ViewItem>,
    private val listener: Listener
) : RecyclerView.Adapter<SelectedAdapter.SlotHolder>() {

    interface Listener {
        fun isPositionSelected(position: Int): Boolean

        fun onItemRemoved(position: Int)

        fun onItemDeselected(itemPosition: Int, mediaItem: MediaItem)
    }

    /** Index of the slot the next pick goes into. */
    var selectedCount = 0
        private set

    fun getItem(position: Int): ViewItem? = items.getOrNull(position)

    /** Makes [position] the slot the next pick fills. */
    fun removeAt(position: Int) {
        // Takes any index as it is; a value past the last slot leaves no slot marked current.
        selectedCount = position
        // The whole row is rebound because both the old and the new current slot change their
        // selected state.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlotHolder =
        SlotHolder(layoutInflater.inflate(R.layout.selected_item, parent, false))

    override fun onBindViewHolder(holder: SlotHolder, position: Int) {
        holder.bind(items[position], position == selectedCount)
    }

    inner class SlotHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val thumbnail: ImageView = itemView.findViewById(R.id.multi_picker_thumb)
        private val label: TextView = itemView.findViewById(R.id.multi_picker_duration)
        private val delete: View = itemView.findViewById(R.id.multi_picker_delete)

        init {
            itemView.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    removeAt(position)
                    // removeAt runs first, so the listener already sees the new selectedCount.
                    listener.onItemRemoved(position)
                }
            }
            delete.setOnClickListener {
                val position = bindingAdapterPosition
                // An empty slot, or a stale position (NO_POSITION makes getOrNull return null),
                // ends the click with no callback.
                val mediaItem = getItem(position)?.mediaItem ?: return@setOnClickListener
                // Here the listener hears first and the slot becomes current afterwards, the
                // opposite order from a plain slot tap.
                listener.onItemDeselected(position, mediaItem)
                removeAt(position)
            }
        }

        fun bind(item: ViewItem, current: Boolean) {
            itemView.isSelected = current
            // Asked with the item's own position, not the adapter index.
            itemView.isActivated = listener.isPositionSelected(item.position)
            label.text = item.label
            label.visibility = if (item.label.isEmpty()) View.GONE else View.VISIBLE
            val mediaItem = item.mediaItem
            delete.visibility = if (mediaItem == null) View.GONE else View.VISIBLE
            if (mediaItem == null) {
                // Clearing the request keeps a load started for a recycled holder from filling an
                // empty slot.
                Glide.with(thumbnail).clear(thumbnail)
                thumbnail.setImageDrawable(null)
            } else {
                // For videos, frame(0L) makes Glide show the frame at time zero.
                val request = Glide.with(thumbnail).load(mediaItem.uri)
                (if (mediaItem is VideoItem) request.frame(0L) else request).into(thumbnail)
            }
        }
    }
}
