package viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.photos.gallery.data.bean.MediaItem

/** A grid cell that shows one media item. */
abstract class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: MediaItem)
}
