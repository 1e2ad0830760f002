/*
 * Adapter over a list owned by the caller, who refills it and notifies the adapter. Each holder
 * binds a group's title, item count and cover through Glide, and passes clicks to the listener
 * with the holder's current position.
 */
package com.fenvaro.photos.gallery.common.lib.ui.time

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.ItemClickListener
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem

/**
 * One cell per time or place group: its cover, title and item count. The list is shared with the
 * caller, who refills it and notifies this adapter.
 */
class LocationItemAdapter(
    private val inflater: LayoutInflater,
    private val items: List<TimeLocationItem>,
    private val listener: ItemClickListener
) : RecyclerView.Adapter<LocationItemAdapter.LocationHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationHolder =
        LocationHolder(inflater.inflate(R.layout.item_time_location, parent, false))

    override fun onBindViewHolder(holder: LocationHolder, position: Int) {
        // Reads the caller's list directly, so changing it without a notify call leaves the count
        // and the cells out of step.
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class LocationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cover: ImageView = itemView.findViewById(R.id.time_location_cover)
        private val title: TextView = itemView.findViewById(R.id.time_location_title)
        private val count: TextView = itemView.findViewById(R.id.time_location_count)

        init {
            // Set once per holder; the position is read at click time, and may be
            // RecyclerView.NO_POSITION (-1) while the holder is being removed, so the listener has
            // to check the range.
            itemView.setOnClickListener { listener.onItemClick(it, bindingAdapterPosition) }
        }

        fun bind(item: TimeLocationItem) {
            title.text = item.title
            count.text = item.count.toString()
            val uri = item.cover?.uri
            // With no cover, the load is cleared so a recycled cell does not keep the previous
            // group's image.
            if (uri == null) Glide.with(cover).clear(cover) else Glide.with(cover).load(uri).centerCrop().into(cover)
        }
    }
}
