package viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callback.AlbumCallback
import com.fenvaro.photos.gallery.data.bean.OtherAlbumItem
import com.fenvaro.photos.gallery.simple.R

/** The "other albums" entry while it is folded: its name and the count of the folders' items. */
class OtherAlbumHolder(itemView: View, private val callback: AlbumCallback) : RecyclerView.ViewHolder(itemView) {
    private val name: TextView = itemView.findViewById(R.id.album_item_name)
    private val count: TextView = itemView.findViewById(R.id.album_item_count)

    fun bind(album: OtherAlbumItem) {
        name.text = album.getLocalizedName(itemView.context)
        count.text = album.itemCount.toString()
        itemView.setOnClickListener { callback.onOtherAlbumClick(album) }
    }
}
