package albums

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseAlbumAdapter
import app.gallery.listener.ItemClickListener
import callback.AlbumCallback
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import viewholder.AlbumHolder

/** A list of albums; a tap on a row goes to the [ItemClickListener] with its position. */
abstract class AlbumAdapter(
    protected val layoutInflater: LayoutInflater,
    listener: ItemClickListener
) : BaseAlbumAdapter() {

    protected val albumCallback = object : AlbumCallback {
        override fun onAlbumClick(view: View, album: AlbumItem, position: Int) {
            listener.onItemClick(view, position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val album = getItem(position) ?: return
        (holder as? AlbumHolder)?.bind(album, position)
    }
}

/** The picker's album card: one row per album with its cover, name and item count. */
class AlbumGridAdapter(layoutInflater: LayoutInflater, listener: ItemClickListener) :
    AlbumAdapter(layoutInflater, listener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        AlbumHolder(layoutInflater.inflate(com.fenvaro.photos.gallery.simple.R.layout.select_album_item, parent, false), albumCallback)
}
