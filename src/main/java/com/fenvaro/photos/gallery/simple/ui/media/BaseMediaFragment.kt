/*
 * Hosts a selectable media grid: it sizes the columns from orientation and saved state, builds the
 * RecyclerView with its adapter, spacing decoration and Glide preloader, and lets a pinch change
 * the column count. Taps and long presses arrive through itemListener, which ItemOptions wraps for
 * the adapter. In select mode they change selectedItems, which is copied to the activity's
 * SelectViewModel and announced on the EventBus; outside it, a tap publishes the list and index to
 * GalleryLiveData and opens the detail activity. Return events scroll back to the shown item and
 * map the shared element onto its cell. onCreate must size the grid before onViewCreated builds
 * it, and subclasses supply the layout, adapter, data loading and feature flags.
 */
package com.fenvaro.photos.gallery.simple.ui.media

import app.gallery.listener.GalleryOptions
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

import androidx.activity.OnBackPressedCallback
import androidx.core.app.ActivityOptionsCompat
import androidx.core.app.SharedElementCallback
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.FixedPreloadSizeProvider
import com.fenvaro.photos.gallery.data.ViewMode
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.ext.isLargeScreen
import com.fenvaro.photos.gallery.simple.ext.itemTag
import com.fenvaro.photos.gallery.simple.ext.refreshAfterResult
import com.fenvaro.photos.gallery.simple.ext.setChangeAnimationsEnabled
import com.fenvaro.photos.gallery.simple.ui.RecyclerViewItemFactory
import com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailActivity
import com.fenvaro.photos.gallery.simple.viewmodel.SelectViewModel
import com.fenvaro.photos.gallery.simple.widget.FastScrollBar
import com.fenvaro.photos.gallery.simple.widget.ScaleRecyclerView

import adapter.GalleryAdapter

import ads.cache.AdCache

import event.ActivityReenterEvent
import event.ActivityResultEvent
import event.DetailClosedEvent
import event.EditorGoHomeEvent
import event.MemoryUpdatedEvent
import event.RefreshSharedElementEvent
import event.ScrollBarTouchEvent
import event.SelectModeEvent
import event.SelectionChangedEvent
import event.SelectionStateEvent
import event.ViewPagerEnabledEvent

import app.gallery.util.GridSizeCalculator

import app.util.ScreenUtils

import listener.MediaItemListener

import selection.DragSelectCallback
import selection.DragSelectTouchListener

import app.util.AppConfig
import app.util.EventBusHelper
import app.util.ToastHelper
import app.util.UiUtils

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base class for fragments that display a grid of [MediaItem]s.
 *
 * Centralised responsibilities:
 *  - RecyclerView + Adapter + MediaLayoutManager initialisation
 *  - Pinch-to-zoom column switching
 *  - Selection mode (toggle on tap, drag-select after long-press)
 *  - Glide image pre-loader
 *  - Scroll-bar setup with auto-hide
 *  - Landscape / portrait column mapping via [GridSizeCalculator]
 *
 * Subclasses provide layout, adapter and feature overrides.
 */
abstract class BaseMediaFragment : Fragment() {

    // ── Adapter / Layout ──────────────────────────────────────────────────────
    /** The [GalleryAdapter] instance; created by [createAdapter] in [initRecyclerView]. */
    protected lateinit var adapter: GalleryAdapter

    /** Layout manager for the media grid; null until [initRecyclerView] completes. */
    protected var layoutManager: MediaLayoutManager? = null
        private set

    /** Main RecyclerView that hosts the media grid. */
    protected var recyclerView: ScaleRecyclerView? = null
        private set

    // ── Shared ViewModel ──────────────────────────────────────────────────────
    /** The activity's [SelectViewModel], shared with the screen around this grid. */
    protected val viewModel: SelectViewModel by activityViewModels()

    // ── Internal selection state ──────────────────────────────────────────────
    /** Ordered list of currently selected [MediaItem]s in this fragment. */
    protected val selectedItems: MutableList<MediaItem> = ArrayList()

    // ── Persistent layout flags ───────────────────────────────────────────────
    /** 1 in landscape, 0 otherwise; captured in [onCreate]. */
    private var orientation = 0

    /** True while the detail screen opened from this grid is showing. */
    private var inDetailPage = false

    /** Item thumbnail size in pixels. Initialised in [onCreate]. */
    private var thumbnailSizePx = 0

    /** Current pinch-zoom column count. */
    protected var columnCount = 4

    /** Number of items that fit on one screen; used by the scroll-bar drag logic. */
    protected var itemSpacing = 0
        /**
         * Recomputed from the thumbnail size whenever the column count changes; the scroll-bar
         * drag pauses Glide when one jump exceeds twice this value.
         */
        private set

    /** True if the owning Activity is running in full-screen mode. */
    private var fullScreen = false

    /** Page type returned by [getDefaultPageType]; -1 means none. */
    protected var pageType = -1
        private set

    /**
     * One Glide drawable request shared by every cell through itemListener.getRequestBuilder; it
     * is built at the start of initRecyclerView, before the adapter exists.
     */
    private lateinit var requestBuilder: RequestBuilder<Drawable>

    /**
     * Prefetches thumbnails at the current size. A column change replaces it with a new instance,
     * so the old one has to be removed from the RecyclerView first.
     */
    private lateinit var preloader: RecyclerViewPreloader<GalleryItem>

    /**
     * Spacing decoration whose thumbnail size is kept equal to the adapter's;
     * setColumnCountAndRefresh updates both together.
     */
    private lateinit var gridItemDecoration: GridItemDecoration

    /**
     * Empty-state view looked up in onViewCreated; showNoPhotos needs it to exist.
     */
    private lateinit var noPhotosLayout: RelativeLayout

    /**
     * Assigned only by initScrollBar, which runs only when hasScrollBar returns true; reading it
     * otherwise throws UninitializedPropertyAccessException.
     */
    protected lateinit var scrollBar: FastScrollBar

    /**
     * Local back-to-top control, also assigned only when hasScrollBar is true; showLoading and
     * hideLoading use it unless the parent fragment handles the control.
     */
    protected lateinit var backTopButton: View

    /**
     * Inflater kept from onCreateView for subclass use.
     */
    protected lateinit var mLayoutInflater: LayoutInflater

    /** True when the column count is large enough to switch to the compact item layout. */
    private var isGridLarge = false

    // ── Lifecycle ─────────────────────────────────────────────────────────────
    /**
     * Initialises column count, item sizes, pageType, and restores any
     * saved column count from [savedInstanceState].
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation is reduced to 1 for landscape and 0 otherwise; these two values go straight
        // to GridSizeCalculator and choose the save keys.
        orientation = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 1 else 0
        // The default count is a portrait value, so in landscape it is mapped through
        // getMappedColumnCount; saved state below may still override it.
        val column = getDefaultColumnCount()
        columnCount = if (orientation == 1) {
            GridSizeCalculator.getMappedColumnCount(column)
        } else {
            column
        }
        savedInstanceState?.let {
            // restoreColumnCount converts a count saved in the other orientation, so rotating
            // keeps the user's zoom level.
            columnCount = restoreColumnCount(it, columnCount)
        }
        // Thumbnail size and items-per-screen depend on the final column count, so they are
        // computed only after any restore.
        thumbnailSizePx =
            GridSizeCalculator.computeItemSize(columnCount, orientation)
        itemSpacing = GridSizeCalculator.countItemsPerScreen(thumbnailSizePx, orientation)
        // Re-enables back handling if select mode was saved and restores the detail flag plus the
        // subclass extras.
        restoreState(savedInstanceState)
        pageType = getDefaultPageType()
        arguments?.let {
            // fullScreen defaults to false and later decides fitsSystemWindows in onViewCreated.
            fullScreen = it.getBoolean(ARG_FULL_SCREEN, false)
        }
        // This first load starts before onCreateView, so no view, RecyclerView or adapter exists
        // yet during this call.
        refreshData()
    }

    /** Delegates to [getLayoutResId] to inflate the subclass layout. */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        mLayoutInflater = inflater
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    /** Asks listeners to re-apply their shared element callback. */
    override fun onDestroy() {
        super.onDestroy()
        // This fragment is already unregistered, so only other registered fragments receive this
        // and re-install their own exit shared element callback on the activity.
        EventBus.getDefault().post(RefreshSharedElementEvent())
    }

    /** Unregisters EventBus and calls the subclass' [releaseResources]. */
    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated, so subscriptions last only as long as the
        // view.
        EventBusHelper.unregister(this)
        releaseResources()
    }

    /**
     * Empties the selection but stays in select mode: back handling stays enabled and no
     * SelectModeEvent is posted; the empty list reaches the view model through postSelectionState
     * before the hook and the full redraw.
     */
    fun clearSelection() {
        selectedItems.clear()

        postSelectionState()
        onClearSelectionDone()
        adapter.notifyAllChanged()

    }

    /**
     * Toggles the empty-state view; needs onViewCreated to have run.
     */
    fun showNoPhotos(show: Boolean) {
        noPhotosLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Announces entering or leaving select mode; a subclass returning false from shouldPostEvents
     * stays silent.
     */
    open fun postSelectModeEvent(selectMode: Boolean) {
        if (shouldPostEvents()) {
            EventBus.getDefault().post(SelectModeEvent(selectMode))
        }
    }

    /**
     * Publishes the adapter's current list to [GalleryLiveData] for the detail screen
     * and marks the detail page as open.
     */
    open fun saveSelectedToBus(mediaItem: MediaItem?) {
        // Only MediaItem entries are published, so header or ad rows in the adapter list are left
        // out.
        val currentList = adapter.currentList.filterIsInstance<MediaItem>()
        // The target LiveData depends on the mode; saveDetailIndex follows the same split for the
        // tapped index.
        if (isSelectMode()) {
            GalleryLiveData.resultListLiveData.value = currentList
        } else {
            GalleryLiveData.mediaListLiveData.value = currentList
        }
        // Cleared by the DetailClosedEvent and EditorGoHomeEvent handlers. While true, taps are
        // ignored and listListener republishes the list on every adapter update.
        inDetailPage = true
    }

    override fun onResume() {
        super.onResume()
        // Re-sends the selected count and all-selected flag whenever the fragment resumes in
        // select mode.
        if (isSelectMode()) {
            postSelectionState()
        }
    }

    /** Stores the tapped index in [GalleryLiveData], then starts [SelectDetailActivity]. */
    open fun openDetail(view: View, position: Int) {
        // The simple class name is the identifier that the return events are compared with in
        // onActivityReenterEvent and onDetailActivityFinishEvent.
        val fragmentName = this::class.simpleName
        val context = this.activity ?: return

        val item = adapter.getItem(position)
        // Header or ad positions do not open the detail screen.
        if (item !is MediaItem) return

        // With a limit of exactly one, no selection list is handed over. Otherwise the mutable
        // selectedItems list itself is stored, unlike publishSelectedItems, which stores a copy.
        if (isSelectMode() && getMaxSelectCount() != 1) {
            GalleryLiveData.albumListLiveData.value = selectedItems
        }

        val intent = Intent(context, SelectDetailActivity::class.java).apply {
            // These calls sit inside apply but act on the fragment; the list and index are
            // published before the activity starts.
            saveSelectedToBus(item)
            saveDetailIndex(position)
            // When arguments exist, that same bundle gets the extra keys, so they are also written
            // into the fragment's own arguments.
            val bundle = arguments ?: Bundle()
            bundle.run {
                putParcelable(ARG_ITEMS, item)
                putString(ARG_FROM_FRAGMENT, fragmentName)
                putInt(ARG_MAX_SELECT_COUNT, getMaxSelectCount())
            }
            putExtras(bundle)
        }

        // The transition name is the item's tag string; sharedElementCallback later finds the
        // returning cell by the same itemTag.
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            context,
            Pair.create(view, item.itemTag.toString()),
        )

        // The result arrives in onActivityResult, which refreshes the grid regardless of result
        // code.
        startActivityForResult(intent, REQUEST_DETAIL_CODE, options.toBundle())

    }


    /**
     * Stores the adapter position, not an index into the published MediaItem list, in a LiveData
     * chosen by mode.
     */
    open fun saveDetailIndex(position: Int) {
        if (isSelectMode()) {
            GalleryLiveData.progressLiveData.value = position
        } else {
            GalleryLiveData.countLiveData.value = position
        }
    }

    /** Persists column count, selection mode flag, and detail-page state. */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keys are prefixed with the class simple name so several subclasses in one activity keep
        // separate state.
        val key = this.javaClass.simpleName
        outState.putBoolean(key + KEY_SELECT_MODE, isSelectMode())
        if (isSelectMode()) {
            // The view model is activity-scoped, so the selection outlives this fragment and
            // onViewCreated reads it back after recreation.
            publishSelectedItems()
        }
        // Only the current orientation's key is written; restoreColumnCount converts whichever key
        // it finds.
        if (orientation == 1) {
            outState.putInt("$key$KEY_COLUMN_LAND", columnCount)
        } else {
            outState.putInt(key + KEY_COLUMN_PORTRAIT, columnCount)
        }
        outState.putBoolean(key + KEY_IN_DETAIL, inDetailPage)
    }


    /**
     * Removes an item without posting SelectionChangedEvent or SelectionStateEvent; only the view
     * model copy is updated.
     */
    fun deselectItem(item: MediaItem) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item)
            publishSelectedItems()
            // Batch mode redraws the removed cell plus every remaining selected cell, since each
            // remaining item's index in selectedItems, exposed through getSelectedIndex, may
            // shift.
            if (shouldBatchUpdate()) {
                adapter.notifyItemChanged(adapter.indexOfMediaItem(item))
                for (selectedItem in selectedItems) {
                    adapter.notifyItemChanged(adapter.indexOfMediaItem(selectedItem))
                }
            } else {
                // Otherwise only the visible range is redrawn: first 12 and last 35 rebinds 24
                // items from 12. Without a layout manager both are 0, giving one item at 0.
                val firstPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
                val lastPosition = layoutManager?.findLastVisibleItemPosition() ?: 0
                adapter.notifyItemRangeChanged(firstPosition, lastPosition - firstPosition + 1)
            }

        }
    }


    /** Apply full-screen, init RecyclerView + scroll-bar, set up subclass views. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // In full-screen mode the view ignores system-window insets, so content can draw under the
        // system bars.
        view.fitsSystemWindows = !fullScreen
        // Registered before the grid is built; onDestroyView undoes this.
        EventBusHelper.register(this)
        // Must run before the scroll bar and back-to-top setup, which attach to recyclerView and
        // read the adapter.
        initRecyclerView(view)
        if (hasScrollBar()) {
            initScrollBar(view)
            initBackTop(view)
        }
        // Every subclass layout needs a view with this id.
        noPhotosLayout = view.findViewById(R.id.cgallery_no_photos_layout)
        setupExtraViews(view)
        setupViews()
        // Makes this fragment's callback map the returning shared element onto a grid cell.
        activity?.setExitSharedElementCallback(sharedElementCallback)
        // Only page type 1 loads ads; each ads emission becomes the adapter's headers and redraws
        // the whole grid, and the observer ends with the view lifecycle.
        if (getDefaultPageType() == 1) {
            val adCache = AdCache.getInstance()
            adCache.loadAds(view.context)
            adCache.adsLiveData.observe(viewLifecycleOwner) { ads ->
                adapter.setHeaders(ads)
                adapter.notifyAllChanged()
            }
        }

        // In select mode the selection is restored once from the view model: the first value
        // replaces selectedItems, then the observer removes every observer this owner has on that
        // LiveData.
        if (isSelectMode()) {
            val liveData = viewModel.selectedLiveData()
            liveData.observe(viewLifecycleOwner) { items ->
                selectedItems.clear()
                selectedItems.addAll(items)

                // The live list reference is shared here, so later changes to selectedItems are
                // visible through albumListLiveData.
                GalleryLiveData.albumListLiveData.value = selectedItems

                postSelectionState()
                onSelectedLoaded()
                liveData.removeObservers(viewLifecycleOwner)
            }
        }
    }

    /**
     * Runs after a saved selection has been loaded back in onViewCreated.
     */
    open fun onSelectedLoaded() {}

    /** Interface for a parent fragment that shows the back-to-top control itself. */
    interface OnMediaFragmentListener {
        /** Shows or hides the parent's back-to-top control. */
        fun setLoadingVisible(visible: Boolean)

        /** Returns true if the parent fragment owns the back-to-top control. */
        fun isLoadingHandled(): Boolean
    }

    /**
     * Selects every MediaItem currently in the adapter, skipping header rows; no
     * SelectionChangedEvent is posted per item, only the summary state.
     */
    fun selectAllMedia() {
        selectedItems.clear()
        for (i in 0 until adapter.itemCount) {
            val item = adapter.getItem(i)
            if (item is MediaItem) {
                selectedItems.add(item)
            }
        }

        postSelectionState()
        onSelectAllDone()
        adapter.notifyAllChanged()
    }

    /**
     * Hook run after selectAllMedia has updated the state and before the redraw.
     */
    open fun onSelectAllDone() {}

    /**
     * Hook run after clearSelection has posted the empty state and before the redraw.
     */
    open fun onClearSelectionDone() {}

    /**
     * Hook run by exitSelectMode after the selection is cleared.
     */
    open fun onSelectModeExit() {}

    // ── Selection ─────────────────────────────────────────────────────────────

    /**
     * Adds or removes the item at [position] from [selectedItems], updates the
     * adapter cell, and posts the selection state.
     */
    protected fun updateSelectState(position: Int, selected: Boolean) {
        // Sets a position to an explicit state, as drag-select reports it; non-media positions are
        // ignored.
        val item = adapter.getItem(position)
        if (item is MediaItem) {
            // Events, redraw and state post happen only on a real change, so repeated calls with
            // the same state post nothing.
            val isSelected = selectedItems.contains(item)

            var isChanged = false
            if (selected && !isSelected) {
                selectedItems.add(item)
                EventBus.getDefault().post(
                    SelectionChangedEvent(
                        EVENT_TYPE_ADD, item
                    )
                )
                isChanged = true
            } else if (!selected && isSelected) {
                selectedItems.remove(item)
                EventBus.getDefault().post(
                    SelectionChangedEvent(
                        EVENT_TYPE_REMOVE, item
                    )
                )
                isChanged = true
            }

            if (isChanged) {
                adapter.notifyItemChanged(position)
                postSelectionState()
            }
        }
    }

    /** Toggles the selection of the item at [position], respecting the selection limit. */
    private fun toggleSelection(position: Int) {
        // Removal is always allowed; adding only passes when the limit is not reached, which shows
        // a toast otherwise. The cell is redrawn and the state posted even when the add was
        // refused.
        val item = adapter.getItem(position)
        if (item is MediaItem && canSelect(item)) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item)
                EventBus.getDefault().post(SelectionChangedEvent(EVENT_TYPE_REMOVE, item))
                // After a removal in batch mode, every remaining selected cell is redrawn because
                // its index in selectedItems may have moved.
                if (shouldBatchUpdate()) {
                    for (selectedItem in selectedItems) {
                        adapter.notifyItemChanged(adapter.indexOfMediaItem(selectedItem))
                    }
                }
            } else if (!isSelectLimitReached()) {
                selectedItems.add(item)
                EventBus.getDefault().post(SelectionChangedEvent(EVENT_TYPE_ADD, item))
            }
            adapter.notifyItemChanged(position)
            postSelectionState()
        }
    }

    /**
     * Sets [target] column count, recalculates all dependent sizing (Glide target, decoration,
     * item size), rebuilds the pre-loader, then notifies the adapter to redraw all cells.
     *
     * @param target  The new desired column count.
     */
    protected fun setColumnCountAndRefresh(target: Int) {
        val helper = GridSizeCalculator
        // Counts rejected by isColumnCountValid or equal to the current one do nothing, so
        // pinching past the smallest or largest grid has no effect.
        if (helper.isColumnCountValid(target, orientation) && columnCount != target) {
            columnCount = target
            thumbnailSizePx = helper.computeItemSize(target, orientation)
            itemSpacing = helper.countItemsPerScreen(thumbnailSizePx, orientation)
            gridItemDecoration.setThumbnailSize(thumbnailSizePx)
            adapter.setThumbnailSize(thumbnailSizePx)
            // The old preloader is removed first so only one preloader listens for scrolls.
            recyclerView?.removeOnScrollListener(preloader)
            // Preloads columnCount * 10 items ahead: 4 columns preload 40 items, about ten rows.
            preloader = RecyclerViewPreloader(
                Glide.with(this),
                adapter,
                FixedPreloadSizeProvider<GalleryItem>(thumbnailSizePx, thumbnailSizePx),
                columnCount * 10
            )
            recyclerView?.addOnScrollListener(preloader)
            // The view cache is sized with the same columnCount * 10 rule.
            recyclerView?.setItemViewCacheSize(columnCount * 10)
            // The span count changes only after every size above is updated, so the relayout uses
            // the new thumbnail size.
            layoutManager?.spanCount = target
            updateLargeLayout(target)
            // Every row is rebound because every thumbnail size changed.
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
            recyclerView?.invalidateItemDecorations()
            // Subclasses hear only portrait column changes.
            if (orientation == 0) {
                onColumnCountChanged(target)
            }
            // Page type 1 additionally reloads the data a second later.
            scheduleRefresh(target)
        }
    }

    /** Reloads the data one second later when the page type is 1. */
    open fun scheduleRefresh(column: Int) {
        // Only page type 1 reloads. The delay is posted on the fragment's view, so without a view
        // nothing is scheduled.
        if (pageType == 1) {
            view?.postDelayed({
                refreshData()
            }, 1000L)
        }
    }

    // ── EventBus handlers ─────────────────────────────────────────────────────

    /**
     * Called when returning from the detail screen. Finds the item in the adapter
     * and scrolls to its position for the shared element transition.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityReenterEvent(event: ActivityReenterEvent<MediaItem>) {
        // Matching is by class simple name, so every instance of the same subclass reacts to the
        // event.
        if (event.fragmentName == this::class.simpleName) {
            scrollToReenterItem(event.item)
        }
    }

    /** Marks the detail page as closed and resumes Glide requests. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDetailActivityFinishEvent(event: DetailClosedEvent) {
        // Events already marked handled are skipped; Glide is resumed in case requests were paused
        // while leaving or during a scroll-bar drag.
        if (event.fragmentName == this::class.simpleName && !event.handled) {
            inDetailPage = false
            Glide.with(this).resumeRequestsRecursive()
        }
    }

    /** Marks the detail page as closed and resumes Glide requests. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditorGo2Home(event: EditorGoHomeEvent) {
        // Unlike the detail-closed handler, this resets the flag on every registered fragment with
        // no name check.
        inDetailPage = false
        Glide.with(this).resumeRequestsRecursive()
    }

    /** Mirrors selection changes made elsewhere while this fragment is in select mode. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onSelectedChangedEvent(event: SelectionChangedEvent) {
        if (!this.isAdded && isSelectMode()) {
            // SelectionChangedEvent type EVENT_TYPE_ADD appends; any other type removes the first
            // equal entry if present.
            if (event.type == EVENT_TYPE_ADD) {
                selectedItems.add(event.item)
            } else {
                val index = selectedItems.indexOf(event.item)
                if (index in 0 until selectedItems.size) {
                    selectedItems.removeAt(index)
                }
            }
            // The cell is redrawn, and the state posted, only when the item is in this grid.
            val indexInList = adapter.indexOfMediaItem(event.item)
            if (indexInList in 0 until adapter.itemCount) {
                adapter.notifyItemChanged(indexInList)
                postSelectionState()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(event: ActivityResultEvent) {
        // Results delivered over the EventBus take the same path as a direct result and refresh
        // the grid.
        onActivityResult(event.requestCode, event.resultCode, event.data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent) {
        // Any memory update triggers a full data reload.
        refreshData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshSharedElementCallback(event: RefreshSharedElementEvent) {
        // Re-installs this fragment's exit callback after another fragment was destroyed.
        activity?.setExitSharedElementCallback(sharedElementCallback)
    }

    /**
     * The EventBus summary can be turned off by shouldPostEvents, but the view model copy is
     * always updated.
     */
    open fun postSelectionState() {
        if (shouldPostEvents()) {
            EventBus.getDefault().post(
                SelectionStateEvent(
                    selectedItems.size, isAllSelected()
                )
            )
        }
        publishSelectedItems()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refreshes after every result, whatever the request or result code.
        this.refreshAfterResult(true)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is tied to this fragment's lifecycle and starts disabled; it is enabled
        // when select mode starts or is restored.
        if (activity != null && shouldRegisterBackCallback()) {
            requireActivity().onBackPressedDispatcher
                .addCallback(this, backPressedHandler)
        }
        // Placeholder handed to cells through itemListener.getPlaceholder; null if the drawable
        // cannot be loaded.
        placeholderDrawable = ContextCompat.getDrawable(context, R.drawable.loading_bg)

        defaultColumnCount = getDefaultColumnCount()

        val parent = parentFragment
        // A parent fragment implementing the interface takes over showing the back-to-top control.
        if (parent is OnMediaFragmentListener) {
            mediaListener = parent
        }
    }


    /**
     * Shows the back-to-top control.
     * If a parent [OnMediaFragmentListener] handles it, the call is delegated upward;
     * otherwise the local button is used.
     */
    private fun showLoading() {
        // The isLoading guard makes repeated calls cheap; only a state change reaches the listener
        // or the button.
        if (isLoading) return
        isLoading = true
        val listener = mediaListener
        // When the parent handles the control the local button is left as it is.
        if (listener != null && listener.isLoadingHandled()) {
            listener.setLoadingVisible(true)
            return
        }
        backTopButton.visibility = View.VISIBLE
    }

    private fun initBackTop(view: View) {
        backTopButton = view.findViewById(R.id.back_top)
        backTopButton.setOnClickListener {
            // Jumps to the top without a smooth scroll.
            recyclerView?.scrollToPosition(0)
        }
    }

    private fun initScrollBar(view: View) {
        scrollBar = view.findViewById(R.id.scrollbar_lay)
        scrollBar.initialize()
        recyclerView?.let {
            scrollBar.attachToRecyclerView(it)
        }
        if (isScrollBarAlwaysShown()) {
            scrollBar.enableAlwaysShow()
        }
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // On idle, any pending hide is cancelled and a new one posted, so the bar hides
                // one second after the last scroll unless a finger is on it or scrolling resumed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrolling = false
                    if (!isTouching) {
                        mainHandler.removeCallbacksAndMessages(null)
                        mainHandler.postDelayed({
                            if (!isTouching && !isScrolling) animateHideScrollBar()
                        }, 1000)
                    }
                    // Back-to-top is shown once the first fully visible position is past 0; this
                    // check runs only for LinearLayoutManager and its subclasses.
                    when (val lm = recyclerView.layoutManager) {
                        is LinearLayoutManager -> {
                            val pos = lm.findFirstCompletelyVisibleItemPosition()
                            if (pos > 0) {
                                showLoading()
                            } else {
                                hideLoading()
                            }
                        }
                    }
                    return
                }
                // On drag, the bar is shown only if the list can scroll: with 20 items all on
                // screen, last is 19 and first 0, so it stays hidden.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true
                    when (val lm = recyclerView.layoutManager) {
                        is LinearLayoutManager -> {
                            val lastVisible = lm.findLastCompletelyVisibleItemPosition()
                            val firstVisible = lm.findFirstCompletelyVisibleItemPosition()
                            if (lastVisible < adapter.itemCount - 1 || firstVisible > 0) {
                                if (scrollBar.visibility != View.VISIBLE) scrollBar.visibility =
                                    View.VISIBLE
                                // Resetting translationX puts back a bar that a hide animation had
                                // partly slid away.
                                scrollBar.translationX = 0f
                            }
                        }

                        else -> {}
                    }
                    return
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Subclass scroll hook first, then the scroll bar thumb follows the new position.
                this@BaseMediaFragment.onScrolled(recyclerView, dx, dy)
                scrollBar.updateScrollPosition()
            }

        })

        // A height change of the bar makes it reload the adapter list so its layout matches the
        // new height.
        scrollBar.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom != oldBottom) {
                scrollBar.updateItems(adapter.currentList)
            }
        }

        scrollBar.scrollbar.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(
                v: View,
                event: MotionEvent?,
            ): Boolean {
                if (event == null) return false

                val callback = this@BaseMediaFragment
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // A ScrollBarTouchEvent is posted on touch, and
                        // ViewPagerEnabledEvent(false) now with true again on release.
                        EventBus.getDefault().post(
                            ScrollBarTouchEvent()
                        )
                        if (isScrollBarAlwaysShown()) {
                            scrollBar.onTouchStarted()
                        }
                        EventBus.getDefault().post(
                            ViewPagerEnabledEvent(false)
                        )
                        isTouching = true
                        // The drag is measured from this raw screen Y, so movement of the bar
                        // itself does not skew it.
                        touchStartY = event.rawY

                        // Downward drags start from the last visible position minus one row: last
                        // visible 47 with 4 columns gives 43.
                        dragOffset =
                            (layoutManager?.findLastVisibleItemPosition()
                                ?: 0) - (layoutManager?.spanCount ?: 0)
                        topVisiblePosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
                    }

                    MotionEvent.ACTION_MOVE -> {
                        isTouching = true
                        // The finger offset is a fraction of bar height scaled to the item count:
                        // 1000 items, a 2000 px bar and 200 px down give offset 100 and target 43
                        // + 100 = 143.
                        val fraction: Float =
                            (event.rawY - touchStartY) / scrollBar.height
                        val offset = (adapter.itemCount * fraction).toInt()
                        // Upward drags start from the first visible position: first 20 and offset
                        // -100 give -80, which the clamp below turns into 0.
                        var target = (if (offset > 0) dragOffset else topVisiblePosition) + offset
                        if (target < 0) target = 0
                        if (target >= adapter.itemCount) target = adapter.itemCount - 1
                        // lastScrollPosition starts at -1, so the first move only records a
                        // target; later moves scroll only when the target changes.
                        if (lastScrollPosition >= 0 && lastScrollPosition != target) {
                            recyclerView?.scrollToPosition(target)
                            // Jumps larger than two screens pause Glide: with itemSpacing 24, a
                            // jump over 48 items stops image loading until the drag settles.
                            if (abs(target - lastScrollPosition) > itemSpacing * 2) {
                                Glide.with(v.context).pauseRequests()
                            }
                            // Moving down to a nonzero target shows the back-to-top control.
                            if (!(target == 0 || lastScrollPosition >= target)) {
                                showLoading()
                            }
                        } else {
                            // An unchanged target means the drag has settled, so image loading
                            // resumes.
                            Glide.with(v.context).resumeRequests()
                        }
                        lastScrollPosition = target
                    }

                    else -> {
                        // Release or cancel resumes Glide, re-enables the pager, and schedules the
                        // same one-second hide as an idle scroll.
                        Glide.with(v.context).resumeRequests()
                        isTouching = false
                        callback.scrollBar.onTouchReleased()
                        EventBus.getDefault().post(
                            ViewPagerEnabledEvent(true)
                        )
                        mainHandler.removeCallbacksAndMessages(null)
                        mainHandler.postDelayed({
                            if (!isTouching && !isScrolling) animateHideScrollBar()
                        }, 1000)

                        // Back-to-top is hidden only when the first item is fully visible after
                        // release.
                        if (layoutManager != null && layoutManager?.findFirstCompletelyVisibleItemPosition() == 0) {
                            hideLoading()
                        }
                    }
                }
                // Every event is consumed so the RecyclerView does not scroll from the same touch.
                return true
            }
        })
    }

    private fun initRecyclerView(view: View) {
        requestBuilder = Glide.with(this).asDrawable()
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView?.setChangeAnimationsEnabled(false)
        val nonNullContext = view.context
        // The layout manager is created with the column count computed in onCreate.
        layoutManager = MediaLayoutManager(nonNullContext, columnCount)
        recyclerView?.layoutManager = layoutManager
        adapter = createAdapter()
        recyclerView?.adapter = adapter
        // Set after the adapter exists, because the lookup comes from the adapter and needs the
        // layout manager.
        layoutManager?.spanSizeLookup = adapter.createSpanSizeLookup(layoutManager!!)
        adapter.setThumbnailSize(thumbnailSizePx)
        // The margin comes from the item_spacing dimension; the decoration also needs the current
        // thumbnail size.
        val margin = UiUtils.getDimenPixelSize(
            view.context, R.dimen.item_spacing
        )
        gridItemDecoration = GridItemDecoration(margin)
        gridItemDecoration.setThumbnailSize(thumbnailSizePx)
        recyclerView?.addItemDecoration(gridItemDecoration)
        preloader = RecyclerViewPreloader<GalleryItem>(
            Glide.with(this),
            adapter,
            FixedPreloadSizeProvider<GalleryItem>(
                thumbnailSizePx,
                thumbnailSizePx
            ),
            columnCount * 10
        )
        recyclerView?.addOnScrollListener(preloader)
        recyclerView?.setItemViewCacheSize(columnCount * 10)
        recyclerView?.setOnScaleListener(createScaleListener())
        // The factory receives the adapter, a count of columnCount * 10, and the view lifecycle
        // scope, and also listens to scrolls.
        val factory = RecyclerViewItemFactory(view.context, adapter, columnCount * 10, lifecycleScope)
        adapter.setExtraFactory(factory)
        recyclerView?.addOnScrollListener(factory)
        updateLargeLayout(columnCount)


        // Drag-select is installed only when selectable; otherwise selectTouchListener stays
        // uninitialised, and onItemLongClick checks isSelectable before using it.
        if (isSelectable()) {
            selectTouchListener = DragSelectTouchListener.create(
                requireContext(), selectCallback, null
            )
            recyclerView?.addOnItemTouchListener(selectTouchListener)
        }
    }

    /** Marks the grid as large when [column] exceeds five columns (mapped in landscape). */
    private fun updateLargeLayout(column: Int) {
        // More than five columns counts as large in portrait; landscape compares against five
        // mapped to landscape. requireContext throws IllegalStateException when detached, which
        // falls back to the portrait rule.
        isGridLarge = try {
            if (ScreenUtils.isLandscape(requireContext())) {
                column > GridSizeCalculator.getMappedColumnCount(5)
            } else {
                column > 5
            }
        } catch (e: IllegalStateException) {
            column > 5
        }
    }

    /**
     * When true, the bar is put into always-show mode and told when a touch starts.
     */
    open fun isScrollBarAlwaysShown(): Boolean {
        return false
    }

    /**
     * Called from onDestroyView after the EventBus is unregistered.
     */
    abstract fun releaseResources()

    /**
     * Per-scroll hook called before the scroll bar position updates; only wired when the scroll
     * bar exists.
     */
    open fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {}

    private fun scrollToReenterItem(item: MediaItem) {
        val currentList = adapter.currentList
        val inList = adapter.indexOfMediaItem(item)
        // An item no longer in the list leaves the transition untouched.
        if (inList !in 0 until currentList.size) return

        // currentPosition is what sharedElementCallback uses to find the returning cell.
        currentPosition = inList
        val firstVisibleItemPosition =
            layoutManager?.findFirstVisibleItemPosition() ?: 0
        val lastVisibleItemPosition =
            layoutManager?.findLastVisibleItemPosition() ?: 0

        activity?.setExitSharedElementCallback(sharedElementCallback)
        // The enter transition waits until the target cell is laid out, so the shared element can
        // land on it.
        activity?.supportPostponeEnterTransition()

        // An off-screen item is scrolled into view and the transition resumes on the next global
        // layout; the listener removes itself so it fires once.
        if (currentPosition !in firstVisibleItemPosition..lastVisibleItemPosition) {
            recyclerView?.scrollToPosition(currentPosition)
            recyclerView?.requestLayout()
            recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        activity?.supportStartPostponedEnterTransition()
                    }
                })

        } else {
            activity?.supportStartPostponedEnterTransition()
        }
    }


    /** Page type of this fragment; 1 enables ads and delayed refreshes, -1 means none. */
    open fun getDefaultPageType(): Int = -1

    /** Slides the FastScrollBar off-screen (mirrored for [ScreenUtils.isLandscape]) and hides it. */
    private fun animateHideScrollBar() {
        // A detached fragment hides the bar at once without animating.
        if (!isAdded) {
            scrollBar.visibility = View.GONE
            return
        }
        // The bar slides by its own width, to the left in landscape and to the right otherwise.
        var measuredWidth = scrollBar.width
        if (context != null) measuredWidth =
            scrollBar.width * if (ScreenUtils.isLandscape(requireContext())) -1 else 1
        val anim = ValueAnimator.ofFloat(0f, measuredWidth.toFloat())
        anim.addUpdateListener { valueAnimator: ValueAnimator ->
            if (!isScrolling) {
                val v = valueAnimator.animatedValue as Float
                scrollBar.translationX = v
                if (v == measuredWidth.toFloat()) {
                    scrollBar.visibility = View.GONE
                    scrollBar.translationX = 0f
                }
            }
        }
        // The slide lasts 500 ms.
        anim.duration = 500
        anim.start()
    }

    /** Hides the back-to-top control, delegating to the parent when it handles it. */
    private fun hideLoading() {
        // Mirrors showLoading: no-op when already hidden, delegated when the parent handles the
        // control.
        if (!isLoading) return
        isLoading = false
        val listener = mediaListener
        if (listener != null && listener.isLoadingHandled()) {
            listener.setLoadingVisible(false)
            return
        }
        backTopButton.visibility = View.GONE
    }

    /** Returns a scale listener that changes the column count on pinch. */
    open fun createScaleListener(): ScaleRecyclerView.ScaleStateListener? {
        // Zoom out asks for more columns; non-adaptive mode adds or removes one, so span 4 becomes
        // 5, while adaptive mode asks GridSizeCalculator. Out-of-range results are rejected by
        // setColumnCountAndRefresh.
        return object : ScaleRecyclerView.ScaleStateListener {
            override fun onZoomOut() {
                if (ViewMode.isAdaptive()) {
                    val largeScreen = context?.isLargeScreen() ?: false
                    setColumnCountAndRefresh(
                        GridSizeCalculator.getGridColumnCount(
                            layoutManager?.spanCount ?: 0,
                            largeScreen
                        )
                    )
                } else {
                    setColumnCountAndRefresh((layoutManager?.spanCount ?: 0) + 1)
                }
            }

            override fun onZoomIn() {
                if (ViewMode.isAdaptive()) {
                    val largeScreen = context?.isLargeScreen() ?: false
                    setColumnCountAndRefresh(
                        GridSizeCalculator.getAdjustedColumnCount(
                            layoutManager?.spanCount ?: 0,
                            largeScreen
                        )
                    )
                } else {
                    setColumnCountAndRefresh((layoutManager?.spanCount ?: 0) - 1)
                }
            }
        }
    }

    /** Subclasses provide the [GalleryAdapter] instance. */
    abstract fun createAdapter(): GalleryAdapter

    /** Subclasses provide the layout resource to inflate. */
    abstract fun getLayoutResId(): Int

    /** One-time view-model / UI wiring inside [onViewCreated]. */
    abstract fun setupViews()

    /** Loads or reloads the data. */
    abstract fun refreshData()

    /**
     * Receives the new count after a portrait column change.
     */
    open fun onColumnCountChanged(col: Int) {}

    /** Default column count, read from [AppConfig]. */
    open fun getDefaultColumnCount(): Int {
        // Read in onCreate and again in onAttach.
        return AppConfig.getSharedInstance().columnCount
    }

    /** Return false to ignore long-presses on items. */
    open fun isClickEnabled(): Boolean {
        return true
    }


    // ── Extension points ──────────────────────────────────────────────────────

    /** Return false to keep [item] from being selected. */
    open fun canSelect(item: MediaItem): Boolean {
        return true
    }

    /** Maximum items the user may select; -1 = unlimited. */
    open fun getMaxSelectCount(): Int {
        return -1
    }

    /**
     * Base fragments never enter select mode; taps, long presses, state saving and restore all
     * branch on this.
     */
    open fun isSelectMode(): Boolean {
        return false
    }

    /** True while the detail screen opened from this grid is showing. */
    open fun isInDetail(): Boolean {
        return inDetailPage
    }

    /** Return false to disable long-press and drag selection. */
    open fun isSelectable(): Boolean {
        return true
    }

    /** Return false to suppress the selection EventBus posts. */
    open fun shouldPostEvents(): Boolean {
        return true
    }

    /** Return true to refresh every selected cell after a deselection. */
    open fun shouldBatchUpdate(): Boolean {
        return false
    }

    /**
     * Header rows are not counted: with 3 headers and 50 media items, 50 selected is all. An empty
     * grid with no selection also counts as all selected.
     */
    open fun isAllSelected(): Boolean {
        return selectedItems.size == adapter.currentList.count { it is MediaItem }
    }

    /** Passed to the item views through [itemListener]. */
    open fun showItemInfo(): Boolean {
        return false
    }

    /** Called when an item is tapped outside select mode. */
    open fun onMediaItemClick(view: View, position: Int) {}

    /**
     * Size of the fragment's own selection list.
     */
    fun getSelectedCount(): Int {
        return selectedItems.size
    }

    /** Inflates subclass-specific header/footer views into [view] */
    open fun setupExtraViews(view: View) {}

    /** Return false to skip registering the back-press handler for select mode. */
    open fun shouldRegisterBackCallback(): Boolean {
        return true
    }

    /** Back-to-top control currently shown. */
    private var isLoading = false

    /** True while the list is scrolling. */
    private var isScrolling = false

    /** Parent fragment notified about the back-to-top control; set in [onAttach]. */
    private var mediaListener: OnMediaFragmentListener? = null

    /** Placeholder shown while thumbnails load. */
    private var placeholderDrawable: Drawable? = null

    /** Default column count read in [onAttach]. */
    private var defaultColumnCount = 0

    /** Y coordinate when the scroll-bar drag started; used to calculate the fraction. */
    private var touchStartY = 0f

    /** Index offset applied when dragging the scroll-bar downwards. */
    private var dragOffset = 0

    /** First visible position when the scroll-bar drag started. */
    private var topVisiblePosition = 0

    /**
     * True while a finger is on the scroll bar; the one-second hide checks it and skips hiding.
     */
    private var isTouching = false
    /**
     * Main-thread handler for the delayed scroll-bar hide and for exitSelectMode; the hide
     * scheduling clears all its pending messages before posting.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Starts disabled so back presses pass through; enabled on entering or restoring select mode,
     * it exits select mode and disables itself so the next back press goes to the default
     * handling.
     */
    private val backPressedHandler =
        object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                if (isSelectMode()) {
                    exitSelectMode()
                    isEnabled = false
                }
            }
        }
    private val sharedElementCallback = object : SharedElementCallback() {
        override fun onCaptureSharedElementSnapshot(
            sharedElement: View?,
            viewToGlobalMatrix: Matrix?,
            screenBounds: RectF?
        ): Parcelable {

            // The snapshot is captured at full opacity whatever alpha the cell had.
            sharedElement?.alpha = 1f
            return super.onCaptureSharedElementSnapshot(sharedElement, viewToGlobalMatrix, screenBounds)
        }

        override fun onMapSharedElements(
            names: MutableList<String>,
            sharedElements: MutableMap<String, View>,
        ) {
            // Looks up the cell by the tag of the item at currentPosition; if that cell is not
            // laid out, the default mapping is left unchanged.
            val currentVM = adapter.getItem(currentPosition)
            if (currentVM is MediaItem) {
                val item = recyclerView?.findViewWithTag<View>(
                    currentVM.itemTag
                ) ?: return

                // Cells need an R.id.iv_image view; the mapping is replaced with that single image
                // view under its transition name.
                val view = item.findViewById<View>(R.id.iv_image)
                if (view.transitionName != null) {
                    names.clear()
                    names.add(view.transitionName)
                    sharedElements.clear()
                    sharedElements[view.transitionName] = view
                }
            }
        }
    }
    /**
     * Updated on tap, detail click and re-entry; read by sharedElementCallback.
     */
    private var currentPosition = 0
    /**
     * -1 until the first scroll-bar move records a target.
     */
    private var lastScrollPosition = -1

    /** Reacts to the adapter's list updates while the detail screen is open. */
    protected val listListener =
        AsyncListDiffer.ListListener<GalleryItem> { _: List<GalleryItem>, _: List<GalleryItem> ->
            if (isInDetail()) {
                // While the detail screen is open, each list update republishes the MediaItem list
                // so the published list follows adapter changes.
                saveSelectedToBus(null)
            }
        }

    /** Click and state callbacks handed to the item views. */
    protected val itemListener = object : MediaItemListener {
        override fun onItemClick(view: View, position: Int) {
            // Taps are ignored while the detail screen is open.
            if (!isInDetail()) {
                if (isSelectMode()) {
                    toggleSelection(position)
                } else {
                    // The position is recorded before the subclass click so a later shared element
                    // return can find the cell.
                    currentPosition = position
                    onMediaItemClick(view, position)
                }
            }
        }

        override fun onItemLongClick(view: View, position: Int) {
            if (!isClickEnabled()) {
                return
            }
            // The limit check comes first and shows the toast when reached. Entering select mode
            // announces it, selects the pressed item, enables back handling and redraws all;
            // drag-select then starts from this position either way.
            if (isSelectable() && !isSelectLimitReached()) {
                if (!isSelectMode()) {
                    postSelectModeEvent(true)
                    toggleSelection(position)
                    backPressedHandler.isEnabled = true
                    adapter.notifyAllChanged()
                }
                selectTouchListener.startDragSelect(true, position)
            }
        }

        override fun onItemDetailClick(view: View, position: Int) {
            currentPosition = position
            openDetail(view, position)
        }

        override fun isInSelectMode(): Boolean {
            return isSelectMode()
        }

        override fun isSelected(position: Int): Boolean {
            // True only for a MediaItem that is in selectedItems.
            return isMediaItemAt(position)
        }

        override fun getPlaceholder(): Drawable? {
            return placeholderDrawable
        }

        override fun getSelectLimit(): Int {
            return getMaxSelectCount()
        }

        override fun getSelectedIndex(mediaItem: MediaItem): Int {
            // -1 when the item is not selected.
            return selectedItems.indexOf(mediaItem)
        }

        override fun getRequestBuilder(): RequestBuilder<Drawable> {
            return requestBuilder
        }

        override fun isLargeGrid(): Boolean {
            return isGridLarge
        }

        override fun isItemInfoShown(): Boolean {
            return showItemInfo()
        }

        override fun getSpanCount(): Int {
            return layoutManager?.spanCount ?: 0
        }
    }

    /**
     * The grid adapter's view of [itemListener]: a tap selects (in select mode) or opens the item,
     * a long press starts selecting.
     */
    protected open inner class ItemOptions : GalleryOptions {
        /**
         * Each call forwards to itemListener, so both listeners share the same rules.
         */
        override fun onItemClick(view: View, position: Int) = itemListener.onItemClick(view, position)

        override fun onItemLongPress(result: View?, position: Int) {
            result?.let { itemListener.onItemLongClick(it, position) }
        }

        override fun onItemDoubleTap(result: View?, position: Int) {}

        override fun isEmpty(): Boolean = adapter.itemCount == 0

        override fun getCount(): Int = adapter.itemCount

        /**
         * No position is reported as a header.
         */
        override fun isHeader(position: Int): Boolean = false

        /**
         * Returns the item's index in the selection, not its adapter position.
         */
        override fun getPositionOf(mediaItem: MediaItem): Int = itemListener.getSelectedIndex(mediaItem)

        override fun getGlideRequest(): RequestBuilder<Drawable> = itemListener.getRequestBuilder()

        override fun getPlaceholder(): Drawable? = itemListener.getPlaceholder()

        override fun getSpanCount(): Int = itemListener.getSpanCount()

        /**
         * Fast scroll is reported on exactly when the scroll bar exists.
         */
        override fun isFastScroll(): Boolean = hasScrollBar()

        override fun isSelectionMode(): Boolean = isSelectMode()
    }

    /** The cells' listener handed to the grid's adapter. */
    protected open val itemClickListener: GalleryOptions = ItemOptions()

    /** The list update callback handed to the grid's adapter. */
    protected val listUpdateCallback get() = listListener

    /** Handles drag-select / range-select gestures. */
    private lateinit var selectTouchListener: DragSelectTouchListener

    /** Callback used by [selectTouchListener]. */
    private val selectCallback = object : DragSelectCallback {
        override fun isItemSelected(adapterPosition: Int): Boolean {
            // Drag-select reads selection state through the same lookup as the cells.
            return isMediaItemAt(adapterPosition)
        }

        override fun isItemSelectable(adapterPosition: Int): Boolean {
            // Only MediaItem positions can be drag-selected, so header rows are skipped.
            val item = adapter.getItem(adapterPosition)
            return item is MediaItem
        }

        override fun onItemSelectChanged(adapterPosition: Int, selectState: Boolean) {
            onSelectChange(adapterPosition, selectState)
        }

    }

    private fun onSelectChange(adapterPosition: Int, selectState: Boolean) {
        // Adding is refused once the limit is reached; deselecting always passes through.
        if (selectState && isSelectLimitReached()) {
            return
        }
        updateSelectState(adapterPosition, selectState)
    }

    private fun isSelectLimitReached(): Boolean {
        val maxSelectCount = getMaxSelectCount()
        val selectCount = selectedItems.size
        // -1 means unlimited. With a limit of 9 and 9 selected the check returns true and shows a
        // toast on every call.
        val shouldStopSelect = maxSelectCount != -1 && selectCount >= maxSelectCount
        if (shouldStopSelect) {
            ToastHelper.showMaxSelectToast(context, getMaxSelectCount())
        }
        return shouldStopSelect

    }

    /** True if the item at [adapterPosition] is a selected [MediaItem]. */
    private fun isMediaItemAt(adapterPosition: Int): Boolean {
        val currentVM = adapter.getItem(adapterPosition)
        // Null or non-media positions are never selected.
        if (currentVM == null || currentVM !is MediaItem) return false
        return selectedItems.contains(currentVM)
    }


    /**
     * Hook run by restoreState with a non-null bundle.
     */
    open fun restoreExtra(savedInstanceState: Bundle) {

    }

    /** True where the grid shows date headers. */
    open fun shouldShowDateHeader(): Boolean {
        // Default is no date headers.
        return false
    }

    /**
     * False skips the scroll bar and back-to-top setup, leaving both views unassigned.
     */
    open fun hasScrollBar(): Boolean {
        return false
    }

    private fun publishSelectedItems() {
        // A copy is stored, so later changes to selectedItems do not alter the value observers
        // already received.
        viewModel.selectedLiveData().value = ArrayList(selectedItems)
    }

    /** Maps a column count saved in the other orientation onto the current one. */
    private fun restoreColumnCount(savedInstanceState: Bundle, columnCount: Int): Int {
        val key = this.javaClass.simpleName
        // getInt returns 0 for a missing key, so 0 means nothing was saved under that key.
        val portraitColumnCount = savedInstanceState.getInt(key + KEY_COLUMN_PORTRAIT)
        val savedColumnCount =
            if (portraitColumnCount != 0 && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                GridSizeCalculator.getMappedColumnCount(portraitColumnCount)
            } else if (portraitColumnCount != 0) {
                portraitColumnCount
            } else {
                columnCount
            }
        val landColumnCount = savedInstanceState.getInt(key + KEY_COLUMN_LAND)
        // A saved landscape count takes precedence over the portrait result and is converted back
        // with getPortraitColumnCount when read in portrait.
        return if (landColumnCount != 0 && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridSizeCalculator.getPortraitColumnCount(landColumnCount)
        } else if (landColumnCount != 0) {
            landColumnCount
        } else {
            savedColumnCount
        }
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            val key = javaClass.simpleName
            if (savedInstanceState.getBoolean(
                    key + KEY_SELECT_MODE,
                    false
                )
            ) {
                // Back handling is re-armed so back exits the restored select mode.
                backPressedHandler.isEnabled = true
            }
            // A missing flag reads as false.
            inDetailPage = savedInstanceState.getBoolean(
                key + KEY_IN_DETAIL
            )
            restoreExtra(savedInstanceState)
        }
    }

    fun exitSelectMode() {
        // Posted to the main handler so it runs after the current event; the mode event goes out
        // before the cleared state, and back handling is disabled before the full redraw.
        mainHandler.post {
            postSelectModeEvent(false)
            selectedItems.clear()
            postSelectionState()
            onSelectModeExit()
            backPressedHandler.isEnabled = false

            adapter.notifyAllChanged()
        }
    }

    private companion object {
        /**
         * Save keys are combined with the class simple name before use.
         */
        const val KEY_SELECT_MODE = "key-select-mode"
        const val KEY_IN_DETAIL = "key-in-detail"
        const val KEY_COLUMN_PORTRAIT = "key-column-portrait"
        const val KEY_COLUMN_LAND = "key-column-land"
        const val ARG_FULL_SCREEN = "key-full-screen"
        const val ARG_ITEMS = "args-items"
        const val ARG_FROM_FRAGMENT = "args-from-fragment"
        const val ARG_MAX_SELECT_COUNT = "args-max-select-count"
        /**
         * Request code passed with the detail launch.
         */
        const val REQUEST_DETAIL_CODE = 1
        /**
         * Type values carried by SelectionChangedEvent; the handler treats every non-add type as a
         * removal.
         */
        const val EVENT_TYPE_ADD = 0
        const val EVENT_TYPE_REMOVE = 1
    }
}
