/*
 * Shows the media inside one album, which arrives as a parcelable under "key-album-item". The
 * screen has a titled toolbar, an image and video subtitle, a select top bar, a gift view and, in
 * display mode 0, a banner ad. loadAlbumData asks the view model for favorites or the album's
 * children. A forever observer on mediaData feeds each page into the adapter, mediaItems and the
 * header. Clicks publish mediaItems through GalleryLiveData and map adapter positions into it
 * before preview.
 */
package com.fenvaro.photos.gallery.common.lib.ui.child

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import adapter.GalleryAdapter
import app.gallery.listener.ActionCallbacks
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.common.lib.ui.base.BaseGalleryFragment
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.ext.isAdFree
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import com.fenvaro.promotion.ads.helper.AdsHelper
import gift.GiftHelper
import app.gallery.adapter.MediaAdapter
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import page.MediaPage
import promotion.PromotionFlags
import app.util.ApplicationResolver
import app.util.ThemeManager

open class ChildAlbumFragment : BaseGalleryFragment() {
    protected lateinit var mTitle: TextView
    private lateinit var mSubTitle: TextView
    protected lateinit var mToolbar: Toolbar
    private lateinit var mSelectTopView: SelectTopView
    private lateinit var mGiftSwitchView: GiftSwitchView
    private lateinit var mBannerAdLayout: FrameLayout
    /**
     * Set once state is saved, so onDestroy keeps the media data across recreation instead of clearing
     * it.
     */
    private var instanceStateSaved: Boolean = false

    /**
     * This is null when the arguments lack the album; then no title is set and loadAlbumData loads
     * nothing.
     */
    private var albumItem: AlbumItem? = null
    /**
     * Holds the full media list of the latest page, apart from the rows given to the adapter;
     * openPreviewAt's binary search needs it sorted by MediaItem.comparator.
     */
    protected var mediaItems: List<MediaItem> = emptyList()

    /**
     * Null pages, such as the one set in onDestroy, are ignored; a page updates the select state
     * before the empty view, the adapter and the subtitle.
     */
    private val observer = Observer<MediaPage<GalleryItem>?> { mediaPage ->
        mediaPage?.run {
            val medias  = items
            mediaItems = allMediaItems
            updateSelectCount(medias)
            showEmptyView(medias.isEmpty())
            getGalleryAdapter().submitItems(medias)
            updateSubTitle(imageCount, videoCount)
        }
    }

    private val selectCallback = object : ActionCallbacks {
        override fun onActionStart() {
            selectAllItems()
        }

        override fun onActionEnd() {
            postResetSelection()
        }

        override fun onActionCancel() {
            clearSelection()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        arguments?.run {
            albumItem = getParcelable("key-album-item")
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!instanceStateSaved){
            viewModel.mediaData.value = null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val resId = if (ThemeManager.getInstance(inflater.context).isDarkMode()){
            R.style.ChildAlbumTheme_Dark
        }else{
            R.style.ChildAlbumTheme_Light
        }
        // Wraps the inflater in the chosen theme so the layout inflated by the base class gets
        // dark or light styling.
        val cloneInflater = inflater.cloneInContext(ContextThemeWrapper(context, resId))
        return super.onCreateView(cloneInflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mBannerAdLayout.removeAllViews()
        context?.let {
            // Uses the same condition as the banner setup in initView, so a release is attempted
            // only where a banner was requested.
            if (displayMode == 0 && !it.isAdFree()){
                ApplicationResolver.getApplication(it)?.let { application ->
                    AdsHelper.getInstance(application).releaseBannerAd(mBannerAdLayout)
                }
            }
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        mTitle = view.findViewById(R.id.tv_title)
        mSubTitle = view.findViewById(R.id.tv_subtitle)
        albumItem?.let {
            mTitle.text = it.getLocalizedName(view.context)
        }
        mToolbar = view.findViewById(R.id.children_toolbar)
        mToolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        mSelectTopView = view.findViewById(R.id.select_top_bar)
        mSelectTopView.apply {
            setup()
            setSelectCallback(selectCallback)
        }

        mGiftSwitchView = view.findViewById(R.id.iv_gift_cover)
        // The gift view shows only when promotions are on and gifts are not disabled; binding the
        // lifecycle ties it to this fragment.
        if (PromotionFlags.isPromotionEnabled() && !GiftHelper.isGiftDisabled()){
            mGiftSwitchView.visibility = View.VISIBLE
            GiftHelper.setupGiftView(activity, mGiftSwitchView)
            mGiftSwitchView.bindLifecycle(lifecycle)
        }else{
            mGiftSwitchView.visibility = View.GONE
        }

        // Restores the top bar when the view is rebuilt while select mode is already on.
        if (isSelectMode) {
            mSelectTopView.run {
                visibility = View.VISIBLE
                setSelectCount(selectedCount)
                setAllSelected(isAllSelected())
            }
        }

        mBannerAdLayout = view.findViewById(R.id.gallery_bannerAd)
        if (displayMode == 0 && !view.context.isAdFree()) {
            ApplicationResolver.getApplication(view.context)?.let { application ->
                AdsHelper.getInstance(application)
                    .showBannerAd(mBannerAdLayout.context, mBannerAdLayout)
            }
        }
    }

    override fun onSelectModeChanged(enabled: Boolean) {
        super.onSelectModeChanged(enabled)
        mSelectTopView.isVisible = enabled
        mGiftSwitchView.isEnabled = !enabled
    }

    override fun onMediaItemClick(item: MediaItem) {
        // The clicked item itself is not used: the full list goes to the result list in select
        // mode, or to the media list otherwise.
        if (isSelectMode) {
            GalleryLiveData.resultListLiveData.value = mediaItems
        }else{
            GalleryLiveData.mediaListLiveData.value = mediaItems
        }
        startPreview(true)
    }

    override fun openPreviewAt(position: Int) {
        val item = getGalleryAdapter().getItem(position)
        var index = position
        if (item is MediaItem) {
            // A media row maps to its index in mediaItems; binarySearch returns a negative
            // insertion value when the item is absent.
            index = mediaItems.binarySearch(item, MediaItem.comparator)
        }
        // Any out-of-range result becomes 0: for example, a miss returning -3, or a non-media
        // position 9 when there are only 5 media items.
        index = when {
            index in mediaItems.indices -> {
                index
            }

            else -> {
                0
            }
        }

        if (isSelectMode) {
            // Select mode sends the index on progressLiveData and normal mode on countLiveData,
            // matching the lists that onMediaItemClick chose.
            GalleryLiveData.progressLiveData.value = index
        } else {
            GalleryLiveData.countLiveData.value = index
        }
    }

    override fun onStart() {
        super.onStart()
        // This resets on each start, so only a save after the last start keeps mediaData through
        // onDestroy.
        instanceStateSaved = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        instanceStateSaved = true
    }

    /**
     * Ignores medias and the count; in select mode it only refreshes the all-selected state, and
     * subclasses can override it.
     */
    open fun updateSelectCount(medias: List<GalleryItem>) {
        if (isSelectMode) {
            mSelectTopView.run {
                setAllSelected(isAllSelected())
            }
        }
    }

    fun updateSubTitle(imageCount: Int, videoCount: Int) {
        // Images only uses image_count, videos only uses video_count, and any other case uses the
        // combined string; for example, 3 and 0 give image_count with 3, while 0 and 0 give the
        // combined string.
        val subTitle = when {
            imageCount != 0 && videoCount == 0 -> {
                getString(R.string.image_count, imageCount)
            }
            imageCount == 0 && videoCount != 0 -> {
                getString(R.string.video_count, videoCount)
            }
            else -> {
                getString(R.string.image_video_count, imageCount, videoCount)
            }
        }
        subTitle.run {
            this@ChildAlbumFragment.mSubTitle.text = this
        }
    }

    override fun loadAlbumData() {
        albumItem?.let {
            // albumMode is 0 here, so favorites load with media type 0 unless a subclass returns
            // 1; type 3 goes to getFavoriteData and any other type loads the album's children.
            val filter = albumMode == 1
            when (it.type) {
                3 -> {
                    viewModel.getFavoriteData(
                        mediaType = if (filter) 1 else 0,
                        spanCount = getColumnCount(),
                        containAd = false
                    )
                }
                else -> {
                    viewModel.getAlbumChildrenList(
                        albumItem = it,
                        stepLength = 0,
                        spanCount = getColumnCount(),
                        containAd = false
                    )
                }
            }
        }
    }

    override fun refreshSelectState() {
        super.refreshSelectState()
        mSelectTopView.run {
            setSelectCount(selectedCount)
            setAllSelected(isAllSelected())
        }
    }

    override val albumMode: Int
        get() = 0

    override fun getLayoutId(): Int = R.layout.fragment_child_album

    override fun isSelectable(): Boolean {
        return false
    }

    override fun isAllSelected(): Boolean {
        // Compares against the full list, not the adapter rows; an empty album with nothing
        // selected counts as all selected.
        return getSelectedItems().size == mediaItems.size
    }

    override fun createAdapter(): GalleryAdapter {
        return MediaAdapter(getAdapterContext(), getAdapterClickListener(), getAdapterLongClickListener(), null)
    }

    override fun registerObservers() {
        // Registers the same observer instance that unregisterObservers removes.
        viewModel.mediaData.observeForever(observer)
    }

    /**
     * observeForever ignores the lifecycle, so without this removal the view model keeps this
     * observer and the fragment referenced.
     */
    override fun unregisterObservers() {
        viewModel.mediaData.removeObserver(observer)
    }

    companion object {
        fun newInstance(args: Bundle?): ChildAlbumFragment {
            return ChildAlbumFragment().apply {
                // The arguments are used as given, so the caller must put the album under
                // "key-album-item".
                arguments = args
            }
        }
    }
}
