/*
 * Timeline gallery screen that shows media under group headers and lets a whole group be selected
 * at once. On attach it reads the group mode from HomeSettings and publishes it through
 * CountHolder.countLiveData. Between registerObservers and unregisterObservers it observes that
 * LiveData and the timeline page data. groupedItems keeps the selected media of each group, and
 * the adapter's CheckDayListener compares that list with the header's count to draw a group as
 * fully selected. Selection events, select-all and restore keep groupedItems current, and it is
 * emptied when selection is cancelled or cleared or a refresh ends.
 */
package gallery.timeline2

import adapter.GalleryAdapter
import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.LiveData
import com.fenvaro.photos.gallery.common.lib.ui.base.BaseGalleryFragment
import com.fenvaro.photos.gallery.common.lib.ui.search.SearchFragment
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import com.fenvaro.photos.gallery.simple.ext.addFragment
import event.SelectionChangedEvent
import gallery.timeline.TimeLineAdapter
import album.CountHolder
import app.gallery.callback.CheckDayListener
import app.gallery.callback.SearchClickListener
import page.MediaPage
import res.GalleryIds
import res.GalleryLayouts
import app.settings.HomeSettings

open class TimeLineFragment : BaseGalleryFragment() {
    /**
     * Passed to groupKey and refreshTimeLine, so changing it changes how items are grouped and
     * which keys groupedItems uses.
     */
    protected var groupMode = 2
        private set

    /**
     * Maps a group key to the currently selected MediaItems of that group, not to all of the
     * group's items.
     */
    private val groupedItems: MutableMap<String, MutableList<MediaItem>> =
        LinkedHashMap<String, MutableList<MediaItem>>()

    private val groupSelector = object : CheckDayListener {
        override fun isGroupSelected(groupItem: TimeLineGroupItem): Boolean {
            val items = groupedItems[groupItem.groupKey(groupMode)]
            // A group with no tracked entry counts as unselected. Otherwise it is selected only
            // when every one of its count items is tracked.
            return items != null && items.size == groupItem.count
        }

        override fun onGroupSelectChanged(position: Int, extra: Int, selected: Boolean) {
            selectGroupItems(position, selected)
        }
    }

    private val pickerListener = object : SearchClickListener {
        override fun onSearchClick() {
            val activity = activity as? AppCompatActivity ?: return
            activity.addFragment(
                SearchFragment.newInstance(),
                GalleryIds.fragmentContainer,
                SearchFragment::class.simpleName
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Replaces the initial 2 with the saved mode, falling back to defaultGroupMode when
        // nothing is saved.
        groupMode = HomeSettings.getInstance(context).getTimeLineGroupMode(defaultGroupMode)
    }

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        // columnCountObserver watches this LiveData, so publishing the mode leads to
        // onGroupModeChanged and a reload while it is registered.
        CountHolder.countLiveData.value = groupMode
    }

    override fun getLayoutId(): Int {
        return GalleryLayouts.fragmentTimeLine
    }

    override fun getPageType(): Int {
        return 1
    }

    override fun isGroupEnabled(): Boolean {
        return true
    }

    override fun onColumnCountChanged(columnCount: Int) {
        context?.let { HomeSettings.getInstance(it).saveColumnCount(columnCount) }
    }

    override fun createAdapter(): GalleryAdapter {
        return TimeLineAdapter(
            getAdapterContext(),
            groupSelector,
            getAdapterClickListener(),
            getAdapterLongClickListener(),
            pickerListener
        )
    }

    override fun isAllSelected(): Boolean {
        // Header rows are not counted. With 3 images and 2 videos, exactly 5 selected items are
        // needed, and an empty page never counts as all selected.
        return getSelectedItems().size == imageCount + videoCount && getSelectedItems().size != 0
    }

    open val defaultGroupMode: Int
        get() = 2

    override fun registerObservers() {
        // observeForever is not tied to a lifecycle, so unregisterObservers must remove both
        // observers.
        dataLiveData.observeForever(dataObserver)
        CountHolder.countLiveData.observeForever(columnCountObserver)
    }

    override fun unregisterObservers() {
        dataLiveData.removeObserver(dataObserver)
        CountHolder.countLiveData.removeObserver(columnCountObserver)
    }

    override fun getColumnCount(): Int {
        context?.let {
            val spanCount = HomeSettings.getInstance(it).getSavedColumnCount()
            // A saved count of 0 means none was stored, so the base class's count is used.
            if (spanCount != 0) return spanCount
        }
        return super.getColumnCount()
    }

    override fun reloadData() {
        viewModel.refreshTimeLine(groupMode)
    }

    override fun onRefreshStateChanged(refresh: Boolean) {
        super.onRefreshStateChanged(refresh)
        if (refresh.not()) {
            groupedItems.clear()
        }
    }

    private val dataObserver = Observer<MediaPage<GalleryItem>> {
        val list = it.items
        getGalleryAdapter().submitItems(list)
        // These counts are kept only for isAllSelected.
        imageCount = it.imageCount
        videoCount = it.videoCount
        showEmptyView(list.isEmpty())

        if (isFastScrollEnabled()) {
            getFastScrollHelper().updateItems(list)
        }
        onGroupDataLoaded(it)
    }

    private val columnCountObserver = Observer<Int> {
        // The value is used as a group mode. The hook and the reload run even when the value
        // equals the current mode.
        if (groupMode != it) {
            groupMode = it
        }
        onGroupModeChanged()
        reloadData()
    }

    private var imageCount = 0
    private var videoCount = 0

    override fun onStatusChanged(status: Int) {}

    open fun onGroupModeChanged() {}

    open fun onGroupDataLoaded(mediaPage: MediaPage<GalleryItem>) {}

    open val dataLiveData: LiveData<MediaPage<GalleryItem>>
        get() = viewModel.timeLineData

    override fun onSelectedChangedEvent(event: SelectionChangedEvent) {
        super.onSelectedChangedEvent(event)
        updateGroupMembership(event, false)
    }

    override fun onSelectionCancelled() {
        super.onSelectionCancelled()
        groupedItems.clear()
    }

    override fun onSelectionCleared() {
        super.onSelectionCleared()
        groupedItems.clear()
    }

    override fun onMediaItemClick(item: MediaItem) {
        viewModel.viewTimeLineDetailList(item, 0, false)
        startPreview(false)
        setDetailOpened(true)
    }

    override fun onSelectionRestored() {
        getSelectedItems().forEach {
            // Replays each restored selection as an add event in batch mode, so no header row is
            // redrawn per item.
            updateGroupMembership(SelectionChangedEvent(0, it), true)
        }
    }

    // Event type 0 adds the item to its group, type 1 removes it
    private fun updateGroupMembership(event: SelectionChangedEvent, batch: Boolean) {
        val item = event.item
        // Items that give no key for the current mode are never tracked.
        val key = item.groupKey(groupMode) ?: return

        val members = groupedItems[key]
        var sizeChanged = false
        when {
            members == null && event.type == 0 -> {
                groupedItems[key] = mutableListOf(item)
                sizeChanged = true
            }

            // Adds an item only if it is not already listed, so repeated add events cannot push a
            // group past its header count.
            members != null && event.type == 0 && members.contains(item).not() -> {
                members.add(item)
                sizeChanged = true
            }

            // Marks a change even if the item was not listed, and leaves an emptied list in the
            // map.
            members != null && event.type == 1 -> {
                members.remove(item)
                sizeChanged = true
            }
        }

        // Redraws only the header row of the item's group so its checkbox reflects the new size.
        // Batch updates skip this.
        if (sizeChanged && !batch && getGalleryAdapter() is TimeLineAdapter) {
            val position = (getGalleryAdapter() as TimeLineAdapter).findGroupPosition(item)
            getGalleryAdapter().notifyItemChanged(position)
        }
    }

    // Selects from the given position up to and including the next group header
    private fun selectGroupItems(id: Int, selected: Boolean) {
        val itemCount = getGalleryAdapter().itemCount
        // If the item at id is itself a TimeLineGroupItem, only that position is selected. With no
        // later header, the loop runs to the end of the list.
        for (position in id until itemCount) {
            setItemSelected(position, selected)
            if (getGalleryAdapter().getItem(position) is TimeLineGroupItem) break
        }
    }

    override fun onSelectAll() {
        super.onSelectAll()
        // Rebuilds the groups from every MediaItem in the adapter, so each group's list size
        // matches its header count.
        groupedItems.clear()

        val adapterItems = getGalleryAdapter().currentList
        for (item in adapterItems) {
            if (item is MediaItem) {
                val key = item.groupKey(groupMode) ?: continue
                groupedItems.getOrPut(key) {
                    mutableListOf()
                }.also {
                    it.add(item)
                }
            }
        }
    }

    companion object
}
