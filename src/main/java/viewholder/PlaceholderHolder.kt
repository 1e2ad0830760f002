package viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import callback.AlbumCallback

/** The placeholder row of the album list. */
class PlaceholderHolder(itemView: View, private val callback: AlbumCallback) : RecyclerView.ViewHolder(itemView) {
    fun bind() {
        itemView.setOnClickListener { callback.onPlaceholderClick() }
    }
}
