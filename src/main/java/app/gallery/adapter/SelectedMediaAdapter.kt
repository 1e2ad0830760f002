/*
 * Shows the fixed list of selected media as thumbnails, using one holder type that reads straight
 * from selectedList by position. Videos get a duration label and a thumbnail from their first
 * frame; other items get only an image that Glide loads from their path. Each tap is reported to
 * the ItemClickListener with the clicked view and the holder's current adapter position.
 */
package app.gallery.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.ItemClickListener
import app.gallery.util.TimeFormatter
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R

class SelectedMediaAdapter(private val layoutInflater: LayoutInflater, private val selectedList: List<MediaItem>, private val listener: ItemClickListener) : RecyclerView.Adapter<SelectedMediaAdapter.SelectedMediaViewHolder>() {

    override fun onBindViewHolder(holder: SelectedMediaViewHolder, position: Int) {
        // The tag keeps the position from this bind, so it stays as it is until the holder is
        // bound again.
        holder.itemView.tag = position
        holder.bindItem(selectedList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedMediaViewHolder {
        return SelectedMediaViewHolder(layoutInflater.inflate(R.layout.selected_item, parent, false))
    }

    override fun getItemCount(): Int {
        return selectedList.size
    }

    inner class SelectedMediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val thumbnail: ImageView = itemView.findViewById(R.id.multi_picker_thumb)
        private val duration: TextView = itemView.findViewById(R.id.multi_picker_duration)

        fun bindItem(mediaItem: MediaItem){
            itemView.setOnClickListener(this)
            if (mediaItem is VideoItem) {
                duration.visibility = View.VISIBLE
                duration.text = TimeFormatter.formatDuration(mediaItem.duration)

                Glide.with(thumbnail)
                    .load(mediaItem.path)
                    .frame(0L)
                    .into(thumbnail)

            } else {
                // This is hidden again for non-video items because a recycled holder may still
                // show a previous video's duration.
                duration.visibility = View.GONE

                Glide.with(thumbnail)
                    .load(mediaItem.path)
                    .into(thumbnail)
            }
        }

        override fun onClick(v: View?) {
            v?.let {
                // bindingAdapterPosition is read when the click happens rather than being captured
                // at bind time.
                listener.onItemClick(v,this.bindingAdapterPosition)
            }
        }
    }
}
