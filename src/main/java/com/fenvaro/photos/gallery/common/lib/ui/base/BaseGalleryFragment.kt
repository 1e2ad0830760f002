package com.fenvaro.photos.gallery.common.lib.ui.base

import adapter.GalleryAdapter
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.GalleryOptions
import app.util.EventBusHelper
import callbacks.SelectBarCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.common.lib.widget.SelectBottomControlBar
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.widget.FastScrollBar
import com.fenvaro.photos.gallery.simple.widget.ScaleRecyclerView
import config.FeatureConfig
import event.MemoryUpdatedEvent
import event.SelectModeEvent
import event.SelectSizeEvent
import event.SelectionChangedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A page of the gallery that shows media in a grid: it inflates [getLayoutId], builds the adapter
 * from [createAdapter], loads through the activity's [GalleryViewModel], and keeps the selection
 * (long press starts it, a click toggles an item while it lasts). A click outside selection opens
 * the item through [onMediaItemClick]. The page reloads when the repository reports a change.
 */
abstract class BaseGalleryFragment : Fragment() {

    val viewModel: GalleryViewModel by activityViewModels()

    private var adapter: GalleryAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var fastScrollBar: FastScrollBar? = null
    private var selectBar: SelectBottomControlBar? = null

    /** The selected media, in the order they were picked. */
    private val selected = ArrayList<MediaItem>()

    var isSelectMode: Boolean = false
        private set

    /** The items of a request to the system that is waiting for its answer. */
    val mediaList = ArrayList<MediaItem>()

    /** The progress of the page's long media operations; hidden when the view model reports the end. */
    val privateRepo = OperationProgress(this)

    private var detailOpened = false

    val selectedCount: Int
        get() = selected.size

    fun getGalleryAdapter(): GalleryAdapter = adapter!!

    fun getSelectedItems(): List<MediaItem> = selected

    // ----------------- layout -----------------

    open fun getLayoutId(): Int = R.layout.fragment_gallery_page

    open fun getPageType(): Int = 0

    open fun isGroupEnabled(): Boolean = false

    open fun getColumnCount(): Int = getSpanCount()

    open fun getSpanCount(): Int = 4

    /** Pinch zoom on the grid; null turns it off. */
    open fun getScaleStateListener(): ScaleRecyclerView.ScaleStateListener? = null

    /** True while the page shows a search's results. */
    open val isSearchMode: Boolean
        get() = false

    /** 0 grid, 1 list. */
    open val displayMode: Int
        get() = 0

    /** 0 a plain album, 1 one whose items are filtered by type. */
    open val albumMode: Int
        get() = 0

    /** Whether a selected item shows its place in the selection. */
    open fun isSelectable(): Boolean = true

    open fun isFastScrollEnabled(): Boolean = fastScrollBar != null

    fun getFastScrollHelper(): FastScrollBar = fastScrollBar!!

    /** The bottom select bar, for pages whose layout has one (gallery_select_bar). */
    val gallerySelectBar: SelectBottomControlBar
        get() = selectBar!!

    /** What the bottom select bar's actions do; null: nothing. */
    open fun getActionCallback(): SelectBarCallback? = null

    abstract fun createAdapter(): GalleryAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        onContentViewCreated(view)
        registerObservers()
        loadData()
        // Registered while the view lives, so changes made on a screen opened over it still reach it.
        EventBusHelper.register(this)
    }

    open fun initView(view: View) {
        emptyView = view.findViewById(R.id.gallery_empty_view)
        fastScrollBar = view.findViewById(R.id.gallery_fast_scroll)
        selectBar = view.findViewById<SelectBottomControlBar?>(R.id.gallery_select_bar)?.apply {
            mCallback = getActionCallback()
        }
        viewModel.getProgressData().observe(viewLifecycleOwner) {
            if (it?.isLoading == false) privateRepo.hideProgress()
        }
        val galleryAdapter = createAdapter()
        adapter = galleryAdapter
        recyclerView = view.findViewById<RecyclerView>(R.id.gallery_recycler_view).apply {
            val manager = GridLayoutManager(context, getColumnCount())
            manager.spanSizeLookup = galleryAdapter.createSpanSizeLookup(manager)
            layoutManager = manager
            adapter = galleryAdapter
        }
        fastScrollBar?.run {
            initialize()
            attachToRecyclerView(recyclerView!!)
        }
    }

    open fun onContentViewCreated(view: View) {}

    override fun onDestroyView() {
        EventBusHelper.unregister(this)
        unregisterObservers()
        recyclerView?.adapter = null
        recyclerView = null
        selectBar = null
        emptyView = null
        fastScrollBar = null
        privateRepo.hideProgress()
        super.onDestroyView()
    }

    // ----------------- data -----------------

    open fun registerObservers() {}

    open fun unregisterObservers() {}

    /** The first load of the page; by default the same as a reload. */
    open fun loadData() {
        reloadData()
    }

    open fun reloadData() {
        loadAlbumData()
    }

    open fun loadAlbumData() {}

    open fun onStatusChanged(status: Int) {}

    open fun onColumnCountChanged(columnCount: Int) {}

    open fun onRefreshStateChanged(refresh: Boolean) {}

    /** A result came back from a screen this page opened; true asks for a reload. */
    open fun onResultReceived(refresh: Boolean) {
        onRefreshStateChanged(refresh)
        if (refresh) loadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        onResultReceived(true)
    }

    fun showEmptyView(empty: Boolean) {
        emptyView?.visibility = if (empty) View.VISIBLE else View.GONE
    }

    // ----------------- adapter callbacks -----------------

    fun getAdapterContext(): LayoutInflater = layoutInflater

    fun getAdapterClickListener(): AsyncListDiffer.ListListener<GalleryItem> = listListener

    fun getAdapterLongClickListener(): GalleryOptions = options

    private val listListener = AsyncListDiffer.ListListener<GalleryItem> { _, current ->
        showEmptyView(current.isEmpty())
    }

    private val options = object : GalleryOptions {
        override fun isEmpty(): Boolean = adapter?.itemCount == 0

        override fun getCount(): Int = adapter?.itemCount ?: 0

        override fun isHeader(position: Int): Boolean = adapter?.getItem(position) !is MediaItem

        override fun getPositionOf(mediaItem: MediaItem): Int =
            selected.indexOfFirst { it.id == mediaItem.id }

        override fun getGlideRequest(): RequestBuilder<Drawable> =
            Glide.with(this@BaseGalleryFragment).asDrawable()

        override fun getPlaceholder(): Drawable? = null

        override fun getSpanCount(): Int = getColumnCount()

        override fun canSelect(position: Int): Boolean = isSelectable()

        override fun isFastScroll(): Boolean = false

        override fun isSelectionMode(): Boolean = isSelectMode

        override fun onItemClick(view: View, position: Int) {
            val item = adapter?.getItem(position) as? MediaItem ?: return
            if (isSelectMode) {
                setItemSelected(position, getPositionOf(item) == -1)
            } else {
                onMediaItemClick(item)
            }
        }

        override fun onItemLongPress(result: View?, position: Int) {
            if (adapter?.getItem(position) !is MediaItem) return
            if (!isSelectMode) setSelectMode(true)
            setItemSelected(position, true)
        }

        override fun onItemDoubleTap(result: View?, position: Int) {}
    }

    // ----------------- selection -----------------

    fun setSelectMode(enabled: Boolean) {
        if (isSelectMode == enabled) return
        isSelectMode = enabled
        selectBar?.visibility = if (enabled) View.VISIBLE else View.GONE
        onSelectModeChanged(enabled)
        EventBus.getDefault().post(SelectModeEvent(enabled))
        adapter?.notifyAllChanged()
    }

    open fun onSelectModeChanged(enabled: Boolean) {}

    fun setItemSelected(position: Int, select: Boolean) {
        val item = adapter?.getItem(position) as? MediaItem ?: return
        val index = selected.indexOfFirst { it.id == item.id }
        if (select == (index != -1)) return
        if (select) selected.add(item) else selected.removeAt(index)
        adapter?.notifyItemChanged(position)
        onSelectedChangedEvent(SelectionChangedEvent(if (select) 0 else 1, item))
        refreshSelectState()
    }

    open fun onSelectedChangedEvent(event: SelectionChangedEvent) {}

    open fun isAllSelected(): Boolean {
        val count = adapter?.currentList?.count { it is MediaItem } ?: 0
        return count != 0 && selected.size == count
    }

    open fun refreshSelectState() {
        selectBar?.updateSelection(selected)
        EventBus.getDefault().post(SelectSizeEvent(selected.size, isAllSelected()))
    }

    fun selectAllItems() {
        if (!isSelectMode) setSelectMode(true)
        selected.clear()
        adapter?.currentList?.forEach { if (it is MediaItem) selected.add(it) }
        onSelectAll()
        adapter?.notifyAllChanged()
        refreshSelectState()
    }

    /** The selection bar's "all" action. */
    fun showSelectionMenu() {
        selectAllItems()
    }

    open fun onSelectAll() {}

    /** Ends select mode, dropping the selection. */
    fun postResetSelection() {
        selected.clear()
        onSelectionCancelled()
        setSelectMode(false)
        adapter?.notifyAllChanged()
    }

    /** Unselects everything and leaves select mode. */
    fun clearSelection() {
        selected.clear()
        onSelectionCleared()
        setSelectMode(false)
        adapter?.notifyAllChanged()
        refreshSelectState()
    }

    open fun onSelectionCancelled() {}

    open fun onSelectionCleared() {}

    open fun onSelectionRestored() {}

    // ----------------- opening items -----------------

    open fun onMediaItemClick(item: MediaItem) {}

    /** Publishes the position of the item at [position] for the detail screen. */
    open fun openPreviewAt(position: Int) {}

    open fun getDetailSource(): String = javaClass.name

    fun setDetailOpened(opened: Boolean) {
        detailOpened = opened
    }

    /**
     * Opens the host's detail screen (see [FeatureConfig.getDetailActivityClass]) over the list the
     * view model published ([inSelect]: the picker's list rather than the browsing list).
     */
    open fun startPreview(inSelect: Boolean) {
        val detailClass = (activity as? FeatureConfig)?.getDetailActivityClass() ?: return
        startActivity(
            Intent(requireContext(), detailClass)
                .putExtra("args-from-fragment", getDetailSource())
        )
        setDetailOpened(true)
    }
}
