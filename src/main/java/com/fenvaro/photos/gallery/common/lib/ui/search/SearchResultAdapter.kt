/*
 * Binds a list of SearchResult values into rows that show an icon, a highlighted title and a
 * count, and reports row clicks to the given ItemClickListener with the row's adapter position.
 * The list is read directly for each position and for the item count, so any change to it needs a
 * matching RecyclerView notify call before it shows.
 */
package com.fenvaro.photos.gallery.common.lib.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.ItemClickListener
import com.fenvaro.photos.gallery.data.bean.SearchResult
import com.fenvaro.photos.gallery.common.lib.R

class SearchResultAdapter(
    private val layoutInflater: LayoutInflater,
    private val searchResult: List<SearchResult>,
    private val onItemClickListener: ItemClickListener
) : RecyclerView.Adapter<SearchResultAdapter.ResultViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        return ResultViewHolder(layoutInflater.inflate(R.layout.search_result_item, parent, false))
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        holder.bind(searchResult[position])
    }

    override fun getItemCount(): Int {
        return searchResult.size
    }

    inner class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private val titleView: AppCompatTextView = itemView.findViewById(R.id.title)
        private val subtitleView: AppCompatTextView = itemView.findViewById(R.id.subtitle)
        private val iconView: ImageView = itemView.findViewById(R.id.icon)

        init {
            itemView.setOnClickListener(this)
        }

        fun bind(searchResult: SearchResult) {
            // Types 1 and 2 get their own icons, while type 0 and any other value fall back to the
            // default icon.
            when (searchResult.type()) {
                0 -> iconView.setImageResource(R.drawable.ic_default_search_result)
                1 -> iconView.setImageResource(R.drawable.ic_search_feature2)
                2 -> iconView.setImageResource(R.drawable.ic_search_feature3)
                else -> iconView.setImageResource(R.drawable.ic_default_search_result)
            }
            // The highlight colour is resolved from the row's context on every bind and then
            // passed into highlightedTitle.
            val highlightColor = ContextCompat.getColor(itemView.context, R.color.colorPrimary)
            titleView.text = searchResult.highlightedTitle(highlightColor)
            subtitleView.text = searchResult.count().toString()
        }

        override fun onClick(v: View?) {
            v?.let {
                // adapterPosition can be NO_POSITION (-1) when a row is clicked while its item is
                // being removed or before layout completes; that value is passed on unchanged.
                onItemClickListener.onItemClick(it, adapterPosition)
            }
        }
    }
}
