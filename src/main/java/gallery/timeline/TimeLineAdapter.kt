/*
 * Extends GalleryAdapter with two extra row kinds: timeline group rows and a header row.
 * getItemViewType maps the item class to a view type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder hands the item to that holder's bind. Every other type goes to
 * GalleryAdapter. Group rows show a select button only in the selection mode reported by
 * holderListener2. Their selected state is read from checkDayListener, and toggles are reported
 * back to it as a row range. findGroupPosition locates the group row for a given item in
 * currentList.
 */
package gallery.timeline

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.AsyncListDiffer
import adapter.GalleryAdapter
import app.gallery.callback.CheckDayListener
import app.gallery.callback.SearchClickListener
import app.gallery.listener.GalleryOptions
import model.HeaderItem
import app.gallery.resources.GalleryDrawables
import app.gallery.resources.GalleryIds
import app.gallery.resources.GalleryLayouts
import app.gallery.resources.GalleryStrings
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem

/**
 * inflater2 and holderListener2 are kept here as well as passed to GalleryAdapter, so the inner
 * holders can inflate layouts and query selection mode.
 */
open class TimeLineAdapter constructor(
        private val inflater2: LayoutInflater,
        private val checkDayListener: CheckDayListener,
        differListener: AsyncListDiffer.ListListener<GalleryItem>,
        private val holderListener2: GalleryOptions,
        private val searchClickListener: SearchClickListener?
) : GalleryAdapter(inflater2, differListener, holderListener2) {

    /**
     * getItemViewType, onCreateViewHolder and onBindViewHolder must agree on these two values.
     */
    companion object {
        private const val VIEW_TYPE_CATEGORY = 1
        private const val VIEW_TYPE_HEADER = 2
    }


    /**
     * Both the holder and the item must be of the matching kind. A mismatch, or any other kind, is
     * bound by GalleryAdapter.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (holder is TimeLineGroupViewHolder && item is TimeLineGroupItem) {
            holder.bind(item)
        } else if (holder is HeaderViewHolder && item is HeaderItem) {
            holder.bind(item)
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_CATEGORY -> {
                val view = inflater2.inflate(GalleryLayouts.item_time_line_group, parent, false)
                TimeLineGroupViewHolder(view)
            }
            VIEW_TYPE_HEADER -> {
                val view = inflater2.inflate(GalleryLayouts.item_time_line_header, parent, false)
                HeaderViewHolder(view)
            }
            else -> {
                super.onCreateViewHolder(parent, viewType)
            }
        }
    }

    /**
     * @param item 找到选择item所在的分组位置
     */
    fun findGroupPosition(item: GalleryItem): Int {
        // Linear scan that compares keys using the group row's own type for both items, so group
        // rows of different types compare on different keys. Every element is cast to GalleryItem,
        // which throws if the list holds anything else.
        for (i in 0..<currentList.size) {
            val groupItem = currentList[i] as GalleryItem
            if (groupItem is TimeLineGroupItem) {
                val type = groupItem.type
                if (groupItem.getGroupKey(type) == item.getGroupKey(type)) {
                    return i
                }
            }
        }
        // Reached when no group row shares the item's key, including on an empty list.
        return -1
    }

    override fun getItemViewType(position: Int): Int {
        return when (val item = getItem(position)) {
            is TimeLineGroupItem -> VIEW_TYPE_CATEGORY
            is HeaderItem -> VIEW_TYPE_HEADER
            else -> super.getItemViewType(position)
        }
    }

    inner class TimeLineGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val dateText: TextView = itemView.findViewById(GalleryIds.time_line_group_date)
        private val selectButton: AppCompatImageView = itemView.findViewById(GalleryIds.time_line_group_select)

        fun bind(groupItem: TimeLineGroupItem) {
            //设置文本
            when (groupItem.type) {
                // Type 0 shows the day title and 1 the month title. Any other type checks
                // expanded, then selected, then falls back to the year title, so an expanded group
                // shows the expanded text even when it is selected.
                0 -> dateText.text = groupItem.dayTitle
                1 -> dateText.text = groupItem.monthTitle
                else -> {
                    if (groupItem.isExpanded) {
                        dateText.setText(GalleryStrings.time_line_group_expanded)
                    } else if (groupItem.isSelected) {
                        dateText.setText(GalleryStrings.time_line_group_selected)
                    } else {
                        dateText.text = groupItem.yearTitle
                    }
                }
            }

            //如果非选择模式 隐藏选择按钮
            if (holderListener2.isSelectionMode()) {
                // Read from checkDayListener on every bind instead of kept in the holder, so a
                // recycled view shows the state of the group now bound.
                selectButton.isSelected = checkDayListener.isGroupSelected(groupItem)
                selectButton.visibility = View.VISIBLE
            } else {
                // GONE, unlike INVISIBLE, also frees the space the button takes in the row.
                selectButton.visibility = View.GONE
            }
        }

        /**
         * This listener is registered only on selectButton in init, so only that button's id
         * reaches this branch.
         */
        override fun onClick(view: View?) {
            view?.let {
                when (view.id) {
                    GalleryIds.time_line_group_select -> {
                        // Does nothing when the item at bindingAdapterPosition is not a group.
                        val category = getItem(bindingAdapterPosition)
                        if (category is TimeLineGroupItem) {
                            // Toggle first so onGroupSelectChanged receives the new state.
                            selectButton.isSelected = !selectButton.isSelected
                            // The range starts one past the row and spans category.count entries. With
                            // the row at 4 and count = 3 it passes 5 and 8.
                            checkDayListener.onGroupSelectChanged(
                                    bindingAdapterPosition + 1, bindingAdapterPosition + category.count + 1,
                                    selectButton.isSelected
                            )
                        }
                    }
                }
            }

        }

        init {
            selectButton.setOnClickListener(this)
            // Set once when the holder is created rather than on each bind.
            selectButton.setBackgroundResource(GalleryDrawables.time_line_group_select_background)
        }
    }

    internal inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val countText: TextView
        private val searchButton: TextView
        fun bind(headerInfo: HeaderItem) {
            // The count string receives firstCount then secondCount as its two format arguments.
            countText.text = countText.context.getString(
                GalleryStrings.time_line_media_count,
                headerInfo.firstCount, headerInfo.secondCount
            )
            searchButton.visibility = if (!headerInfo.isSearchVisible()) View.GONE else View.VISIBLE
        }

        /**
         * With a null searchClickListener, a click on the search button does nothing.
         */
        private fun onSearchClick(adapter: TimeLineAdapter, view: View) {
            if (searchClickListener != null) {
                searchClickListener.onSearchClick()
            }
        }

        init {
            countText = itemView.findViewById(GalleryIds.tv_media_count)
            searchButton = itemView.findViewById(GalleryIds.btn_search)
            searchButton.setOnClickListener { view: View -> onSearchClick(this@TimeLineAdapter, view) }
        }
    }
}
