/*
 * Feeds gallery items (images, videos, spacer headers and other grid cells) into a RecyclerView
 * grid. Lists enter through submitItems: on API 29 the adapter keeps its own copy in currentItems,
 * calls notifyDataSetChanged and tells differListener itself, while on every other level it hands
 * the list to an AsyncListDiffer driven by DiffCallback. currentList picks the matching source, so
 * getItem, getItemCount, binding, ids, view types and span sizes all read the same list. Each view
 * type comes from the item's class and the fast-scroll flag. Holders come from extraFactory first,
 * then from inflated layouts, and Glide preload requests are built from the shared thumbnail
 * request.
 */
package adapter

import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.AsyncListDiffer.ListListener
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DiffUtil.ItemCallback
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.gallery.listener.GalleryOptions
import model.CameraItem
import model.HeaderItem
import model.SampleItem
import model.SpacerItem
import com.bumptech.glide.ListPreloader.PreloadModelProvider
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.GroupItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ui.RecyclerViewItemFactory
import com.fenvaro.photos.gallery.simple.ui.RecyclerViewItemFactory.ViewHolderProvider
import viewholder.CameraInfo
import viewholder.ItemHolder
import viewholder.MediaHolder
import viewholder.TimelineHolder
import ads.model.BannerAd

/**
 * Abstract adapter whose only overridable hook here is createTimelineHolder; everything else is
 * fixed by this class.
 */
abstract class GalleryAdapter internal constructor(
    private val layoutInflater: LayoutInflater,
    private val differListener: ListListener<GalleryItem>,
    private val holderListener: GalleryOptions,
) : RecyclerView.Adapter<ViewHolder>(),
    PreloadModelProvider<GalleryItem>,
    ViewHolderProvider {
    /**
     * Set only while attached; scheduleRecyclerRefresh reads it and skips the refresh when it is
     * null.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Starts at 0 until setThumbnailSize is called, and is passed as the override size to every
     * preload request.
     */
    private var thumbnailSize = 0
    /**
     * Optional factory asked first for every new holder; null means the built-in layouts are
     * always used.
     */
    private var extraFactory: RecyclerViewItemFactory? = null

    /**
     * Backing list used only on API 29, where the differ is bypassed.
     */
    private val currentItems = ArrayList<GalleryItem>()

    /**
     * Banner data for spacer rows; only the first entry is ever bound.
     */
    private val sectionItems = ArrayList<BannerAd>()
    /**
     * Starts true so the first differ commit after construction does not schedule a decoration
     * refresh.
     */
    private var ignoreNextCommit = true
    /**
     * Built during construction with this adapter as the target of its update callbacks.
     */
    private val differ = createDiffer()
    private val thumbnailRequest: RequestBuilder<Drawable>

    init {
        // On API 29 the differ is never fed, so submitItems calls onCurrentListChanged directly
        // instead of going through this listener.
        if (Build.VERSION.SDK_INT != 29) {
            differ.addListListener(differListener)
        }
        // Fetched once; each preload call extends this shared builder with its own uri, priority
        // and size.
        this.thumbnailRequest = holderListener.getGlideRequest()
    }

    private fun firstSectionItem(): BannerAd? {
        return if (sectionItems.isEmpty()) null else sectionItems.get(0)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Only two pairings bind: an ItemHolder with a MediaItem, and a CameraInfo with a SpacerItem.
     * Other pairings, and positions outside the list, leave the holder as it is.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: GalleryItem? = this.getItem(position)
        if (item != null) {
            if (holder is ItemHolder && item is MediaItem) {
                holder.bind(item)
            } else if (holder is CameraInfo && item is SpacerItem) {
                val bannerAd: BannerAd? = firstSectionItem()
                holder.bind(bannerAd)
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * Linear scan of the active list comparing ids, returning the first matching position, or -1
     * when no MediaItem has that id.
     */
    fun indexOfMediaItem(mediaItem: MediaItem): Int {
        val size: Int = this.currentList.size
        for (i in 0..<size) {
            val item: GalleryItem = this.currentList.get(i)
            if (item is MediaItem && mediaItem.id == item.id) {
                return i
            }
        }
        return -1
    }

    /**
     * Returns the adapter's own list on API 29 and the differ's committed list otherwise, so
     * readers never see a list that is still being diffed.
     */
    val currentList: MutableList<GalleryItem>
        get() {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                return this.currentItems
            }
            return differ.getCurrentList()
        }

    /**
     * Unknown view types get a holder wrapping a blank View rather than failing.
     */
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        when (viewType) {
            ITEM_TYPE_HEADER -> return CameraInfo(
                this.layoutInflater.inflate(
                    R.layout.item_header,
                    parent,
                    false
                )
            )

            ITEM_TYPE_VIDEO_DETAIL -> return createTimelineHolder(
                this.layoutInflater.inflate(
                    R.layout.item_video_detail,
                    parent,
                    false
                )
            )

            ITEM_TYPE_IMAGE_DETAIL -> return createMediaHolder(
                this.layoutInflater.inflate(
                    R.layout.item_image_detail,
                    parent,
                    false
                )
            )

            ITEM_TYPE_IMAGE_FAST -> return createMediaHolder(
                this.layoutInflater.inflate(
                    R.layout.item_image_fast,
                    parent,
                    false
                )
            )

            ITEM_TYPE_VIDEO_FAST -> return createTimelineHolder(
                this.layoutInflater.inflate(
                    R.layout.item_video_fast,
                    parent,
                    false
                )
            )

            else -> return object : ViewHolder(View(parent.context)) {}
        }
    }

    /**
     * Bounds-checked read: for a list of 10, positions 0..9 return items, while -1 or 10 return
     * null.
     */
    fun getItem(position: Int): GalleryItem? {
        return if (position >= 0 && position < this.currentList.size) this.currentList.get(position) else null
    }

    /**
     * Non-media items yield null, so the preloader skips them.
     */
    override fun getPreloadRequestBuilder(item: GalleryItem): RequestBuilder<*>? {
        if (item is MediaItem) {
            return thumbnailRequest
                .load(item.uri)
                .priority(Priority.NORMAL)
                .override(thumbnailSize)
        }
        return null
    }

    /**
     * Unknown view types map to -1 for the factory.
     */
    override fun getLayoutResId(viewType: Int): Int {
        return when (viewType) {
            ITEM_TYPE_HEADER -> R.layout.item_header
            ITEM_TYPE_VIDEO_DETAIL -> R.layout.item_video_detail
            ITEM_TYPE_IMAGE_DETAIL -> R.layout.item_image_detail
            ITEM_TYPE_IMAGE_FAST -> R.layout.item_image_fast
            ITEM_TYPE_VIDEO_FAST -> R.layout.item_video_fast
            else -> -1
        }
    }

    /**
     * Same mapping as createItemViewHolder, but unknown types return null here instead of a blank
     * holder.
     */
    override fun createViewHolderFromView(itemView: View, viewType: Int): ViewHolder? {
        when (viewType) {
            ITEM_TYPE_HEADER -> return CameraInfo(itemView)
            ITEM_TYPE_VIDEO_DETAIL -> return createTimelineHolder(itemView)
            ITEM_TYPE_IMAGE_DETAIL -> return createMediaHolder(itemView)
            ITEM_TYPE_IMAGE_FAST -> return createMediaHolder(itemView)
            ITEM_TYPE_VIDEO_FAST -> return createTimelineHolder(itemView)
            else -> return null
        }
    }

    /**
     * Replaces the whole banner list; the next spacer bind picks up its first entry.
     */
    fun setHeaders(list: List<BannerAd>) {
        this.sectionItems.clear()
        this.sectionItems.addAll(list)
    }

    /**
     * On API 29 the previous list is copied before clearing, because currentList returns
     * currentItems itself and would otherwise already be empty. A null list is treated as empty.
     * On other levels the commit callback runs once the differ has applied the new list.
     */
    fun submitItems(items: List<GalleryItem>?) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            val previousCurrentItems: List<GalleryItem> = ArrayList(this.currentList)
            this.currentItems.clear()
            if (items != null) {
                this.currentItems.addAll(items)
            }
            this.notifyDataSetChanged()
            differListener.onCurrentListChanged(
                previousCurrentItems,
                if (items != null) items else emptyList()
            )
        } else {
            differ.submitList(items) {
                scheduleRecyclerRefresh(this)
            }
        }
    }

    /**
     * Preloads at most one item per position, and returns an empty list for an out-of-range
     * position.
     */
    override fun getPreloadItems(position: Int): MutableList<GalleryItem> {
        val preloadItems: MutableList<GalleryItem> = mutableListOf()
        val galleryItem = this.getItem(position)
        if (galleryItem != null) {
            preloadItems.add(galleryItem)
        }
        return preloadItems
    }

    /**
     * MediaItem ids and GroupItem groupIds serve as ids; any other item, or no item, falls back to
     * the default id.
     */
    override fun getItemId(position: Int): Long {
        val item: GalleryItem? = this.getItem(position)
        if (item is MediaItem) {
            return item.id.toLong()
        } else if (item is GroupItem) {
            return item.groupId
        }
        return super.getItemId(position)
    }

    /**
     * For example, an ImageItem while fast scroll is on gives 7 and a VideoItem with it off gives
     * 5; the result changes as soon as the fast-scroll flag flips.
     */
    override fun getItemViewType(position: Int): Int {
        val item: GalleryItem? = this.getItem(position)
        if (item is ImageItem) {
            // 图片详情或快速模式
            return if (holderListener.isFastScroll())
                ITEM_TYPE_IMAGE_FAST
            else
                ITEM_TYPE_IMAGE_DETAIL
        } else if (item is VideoItem) {
            // 视频详情或快速模式
            return if (holderListener.isFastScroll())
                ITEM_TYPE_VIDEO_FAST
            else
                ITEM_TYPE_VIDEO_DETAIL
        } else if (item is SpacerItem) {
            // 占位头部
            return ITEM_TYPE_HEADER
        }
        // Anything else gets the default type 0, which matches none of the constants and so gets a
        // blank holder.
        return super.getItemViewType(position)
    }

    private fun createDiffer(): AsyncListDiffer<GalleryItem> {
        return AsyncListDiffer<GalleryItem>(this, createDiffCallback())
    }

    private fun createDiffCallback(): DiffUtil.ItemCallback<GalleryItem> {
        return DiffCallback()
    }

    private fun createMediaHolder(itemView: View): ItemHolder {
        return MediaHolder(itemView, this.holderListener)
    }

    /**
     * Used for both video view types; a subclass can return a different ItemHolder.
     */
    open fun createTimelineHolder(view: View): ItemHolder {
        return TimelineHolder(view, this.holderListener)
    }

    /**
     * The factory may return null for a type, in which case the built-in creation is used.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = if (this.extraFactory != null)
            this.extraFactory!!.obtainViewHolder(parent, viewType)
        else
            null
        return if (viewHolder != null) viewHolder else createItemViewHolder(parent, viewType)
    }

    /**
     * MediaItem, CameraItem and SampleItem take one column; every other item fills the row, so
     * with a span count of 4 a spacer takes 4 spans.
     */
    fun createSpanSizeLookup(layoutManager: GridLayoutManager): SpanSizeLookup {
        return object : SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val type = getItem(position)
                return if (type is MediaItem) 1 else if (type is CameraItem) 1 else if (type is SampleItem) 1 else layoutManager.getSpanCount()
            }
        }
    }

    /**
     * Lets the factory see the same view type the adapter uses.
     */
    override fun getItemType(position: Int): Int {
        return getItemViewType(position)
    }

    /**
     * Covers only positions in the current list; the list itself is left unchanged.
     */
    fun notifyAllChanged() {
        this.notifyItemRangeChanged(0, itemCount)
    }

    fun setExtraFactory(factory: RecyclerViewItemFactory?) {
        this.extraFactory = factory
    }

    fun setThumbnailSize(thumbnailSize: Int) {
        this.thumbnailSize = thumbnailSize
    }

    /**
     * Tracks currentList, so on non-29 devices the count changes only when the differ commits.
     */
    override fun getItemCount(): Int {
        return this.currentList.size
    }

    /**
     * Mixed classes always compare as different. SpacerItem and SampleItem pairs are never equal
     * in contents, so matching rows of those kinds are rebound on every diff.
     */
    private class DiffCallback : ItemCallback<GalleryItem>() {
        override fun areContentsTheSame(oldItem: GalleryItem, newItem: GalleryItem): Boolean {
            if (oldItem is MediaItem && newItem is MediaItem) {
                return oldItem == newItem
            } else if (oldItem is TimeLineGroupItem && newItem is TimeLineGroupItem) {
                // Timeline groups count as unchanged when both key and type match.
                return (oldItem.key == newItem.key && oldItem.type == newItem.type)
            } else if (oldItem is HeaderItem && newItem is HeaderItem) {
                return true
            } else if (oldItem is CameraItem && newItem is CameraItem) {
                return true
            }
            return false
        }

        override fun areItemsTheSame(oldItem: GalleryItem, newItem: GalleryItem): Boolean {
            if (oldItem is MediaItem && newItem is MediaItem) {
                return oldItem.id == newItem.id
            } else if (oldItem is TimeLineGroupItem && newItem is TimeLineGroupItem) {
                // Timeline identity uses isContentEqual, while header identity needs both index
                // and count to match.
                return oldItem.isContentEqual(newItem)
            } else if (oldItem is HeaderItem && newItem is HeaderItem) {
                return (oldItem.index == newItem.index && oldItem.count == newItem.count)
            } else if (oldItem is SpacerItem && newItem is SpacerItem) {
                return oldItem.id == newItem.id
            } else if (oldItem is CameraItem && newItem is CameraItem) {
                return true
            } else if (oldItem is SampleItem && newItem is SampleItem) {
                return true
            }
            return false
        }
    }

    companion object {
        /**
         * View types 4 to 8; the default type 0 from getItemViewType matches none of them.
         */
        private const val ITEM_TYPE_HEADER = 4
        private const val ITEM_TYPE_VIDEO_DETAIL = 5
        private const val ITEM_TYPE_IMAGE_DETAIL = 6
        private const val ITEM_TYPE_IMAGE_FAST = 7
        private const val ITEM_TYPE_VIDEO_FAST = 8

        // The first commit after creation is skipped; later commits refresh the attached RecyclerView.
        private fun scheduleRecyclerRefresh(adapter: GalleryAdapter?) {
            // Only the differ path reaches this, so on API 29 the flag stays true.
            if (adapter!!.ignoreNextCommit) {
                adapter.ignoreNextCommit = false
            } else {
                val recyclerView = adapter.recyclerView
                // Posting defers the refresh to after the current layout pass, and nothing runs
                // when the adapter is detached.
                recyclerView?.post { refreshRecyclerView(recyclerView) }
            }
        }

        private fun refreshRecyclerView(recyclerView: RecyclerView) {
            // Makes the RecyclerView recompute decoration offsets for the newly committed items.
            recyclerView.invalidateItemDecorations()
        }
    }
}
