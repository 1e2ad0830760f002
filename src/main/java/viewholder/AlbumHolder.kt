/*
 * Fills an album row on each bind and wires its tap to AlbumCallback.onAlbumClick with the tapped
 * view and the album and position given to bind.
 */
package viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callback.AlbumCallback
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.simple.R

/** An album: its cover, name and item count; a tap opens it. */
class AlbumHolder(itemView: View, private val callback: AlbumCallback) : RecyclerView.ViewHolder(itemView) {
    private val cover: ImageView = itemView.findViewById(R.id.album_item_cover)
    private val name: TextView = itemView.findViewById(R.id.album_item_name)
    private val count: TextView = itemView.findViewById(R.id.album_item_count)

    fun bind(album: AlbumItem, position: Int) {
        name.text = album.getLocalizedName(itemView.context)
        count.text = album.itemCount.toString()
        val coverUri = album.cover?.uri
        if (coverUri == null) {
            // Clearing the recycled view keeps a previous album's cover from staying when this
            // album has none.
            Glide.with(cover).clear(cover)
        } else {
            Glide.with(cover).load(coverUri).centerCrop().into(cover)
        }
        // The listener is set again on every bind so it carries this album and position, not those
        // of the row's earlier item.
        itemView.setOnClickListener { callback.onAlbumClick(it, album, position) }
    }
}
