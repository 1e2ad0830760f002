/*
 * A RecyclerView adapter that turns album items into four kinds of rows. getItemViewType maps the
 * item's type field to a view type: 7 becomes 1 (placeholder), and 5 becomes 2 (regular album) or
 * 10 (other-album row) depending on ViewMode.isOtherAlbumExpanded. Every other item type becomes
 * 2. When getItem returns null, the base adapter's view type is kept, and onCreateViewHolder turns
 * any value other than 1, 2 or 10 into a header. onBindViewHolder picks the bind call by the
 * holder's class. Every holder except the header receives the shared AlbumCallback.
 */
package app.gallery.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import callback.AlbumCallback
import com.fenvaro.photos.gallery.data.ViewMode
import com.fenvaro.photos.gallery.data.bean.OtherAlbumItem
import gallery.GalleryLayouts
import viewholder.AlbumHolder
import viewholder.OtherAlbumHolder
import viewholder.PlaceholderHolder

open class AlbumAdapter (
    private val layoutInflater: LayoutInflater,
    private val mCallback: AlbumCallback
) : adapter.BaseAlbumAdapter() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AlbumHolder) {
            val albumItem = getItem(position)
            if (null != albumItem)  holder.bind(albumItem,position)
        } else if (holder is PlaceholderHolder) {
            holder.bind()
        } else if (holder is OtherAlbumHolder) {
            val albumItem = getItem(position)
            // An OtherAlbumHolder is bound only when the item really is an OtherAlbumItem.
            // Otherwise the recycled view keeps its previous content.
            if (null != albumItem &&  albumItem is OtherAlbumItem)  holder.bind(albumItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            1 -> {
                val v: View = layoutInflater.inflate(GalleryLayouts.albumPlaceholder, parent, false)
                holder = viewholder.PlaceholderHolder(v, mCallback)
            }

            2 -> {
                val v: View = layoutInflater.inflate(GalleryLayouts.albumItem, parent, false)
                holder = AlbumHolder(v, mCallback)
            }
            10 -> {
                val v: View = layoutInflater.inflate(GalleryLayouts.otherAlbumItem, parent, false)
                holder = OtherAlbumHolder(v, mCallback)
            }
            else -> {
                // Every unmatched view type, including the base value kept for null items, gets an
                // unbound header row.
                val v: View = layoutInflater.inflate(GalleryLayouts.albumHeader, parent, false)
                holder = viewholder.HeaderHolder(v)
            }
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // The base type is the fallback, used only when no item exists at this position.
        var type = super.getItemViewType(position)
        val albumItem = getItem(position)
        if (null != albumItem) {
            when (albumItem.type) {
                7 -> type = 1
                5 ->
                    type = if (ViewMode.isOtherAlbumExpanded()) {
                        2
                    } else {
                        10
                    }
                else -> type = 2
            }
        }
        return type
    }

}
