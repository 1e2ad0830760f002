package albums

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.ItemClickListener
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.AlbumItem

/** A list of albums; a tap on a row goes to the [ItemClickListener] with its position. */
abstract class AlbumAdapter(
    protected val layoutInflater: LayoutInflater,
    private val listener: ItemClickListener
) : RecyclerView.Adapter<AlbumAdapter.AlbumHolder>() {

    private val items = ArrayList<AlbumItem>()

    fun getItem(position: Int): AlbumItem? = items.getOrNull(position)

    fun setItems(albums: List<AlbumItem>) {
        items.clear()
        items.addAll(albums)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: AlbumHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class AlbumHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cover: ImageView = itemView.findViewById(com.fenvaro.photos.gallery.simple.R.id.album_item_cover)
        private val name: TextView = itemView.findViewById(com.fenvaro.photos.gallery.simple.R.id.album_item_name)
        private val count: TextView = itemView.findViewById(com.fenvaro.photos.gallery.simple.R.id.album_item_count)

        init {
            itemView.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) listener.onItemClick(it, position)
            }
        }

        fun bind(album: AlbumItem) {
            name.text = album.getLocalizedName(itemView.context)
            count.text = album.itemCount.toString()
            val coverUri = album.cover?.uri
            if (coverUri == null) {
                Glide.with(cover).clear(cover)
            } else {
                Glide.with(cover).load(coverUri).centerCrop().into(cover)
            }
        }
    }
}

/** The picker's album card: one row per album with its cover, name and item count. */
class AlbumGridAdapter(layoutInflater: LayoutInflater, listener: ItemClickListener) :
    AlbumAdapter(layoutInflater, listener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumHolder =
        AlbumHolder(layoutInflater.inflate(com.fenvaro.photos.gallery.simple.R.layout.select_album_item, parent, false))
}
