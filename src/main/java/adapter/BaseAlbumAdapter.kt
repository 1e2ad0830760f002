/*
 * Keeps the album rows in a private list that setItems replaces wholesale and then redraws, while
 * getItem returns null for any out-of-range position instead of throwing.
 */
package adapter

import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.photos.gallery.data.bean.AlbumItem

/** The album list's items; subclasses make and bind the holders. */
abstract class BaseAlbumAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<AlbumItem>()

    fun getItem(position: Int): AlbumItem? = items.getOrNull(position)

    fun setItems(albums: List<AlbumItem>) {
        items.clear()
        items.addAll(albums)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size
}
