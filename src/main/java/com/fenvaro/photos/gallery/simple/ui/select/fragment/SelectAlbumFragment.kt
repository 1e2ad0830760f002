/*
 * Runs a media-picking screen: an album dropdown card sits over a child MediaSelectFragment, with
 * a horizontal strip of selection slots and a next button. onCreate turns the arguments into the
 * slot list `selectedItems`, which is shared with SelectedAdapter and the SelectViewModel.
 * onViewCreated adds or recovers the child list and asks the view model for albums. A tap on an
 * album or a type tab makes the child list switch content through updateSelectList. Picks in the
 * child list arrive as SelectionChangedEvent over EventBus and fill or clear slots, and the next
 * button hands the filled slots back through the gallery callback or an activity result.
 */
package com.fenvaro.photos.gallery.simple.ui.select.fragment

import albums.AlbumAdapter
import albums.AlbumGridAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.GalleryLauncher
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ext.addFragment
import com.fenvaro.photos.gallery.simple.ext.forEachFragment
import com.fenvaro.photos.gallery.simple.ext.setChangeAnimationsEnabled
import com.fenvaro.photos.gallery.simple.viewmodel.SelectViewModel
import com.google.android.material.tabs.TabLayout
import event.MediaRemovedEvent
import event.MemoryUpdatedEvent
import event.RestoreAlbumEvent
import event.SelectionChangedEvent
import app.gallery.util.TimeFormatter
import model.ViewItem
import app.gallery.listener.ItemClickListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import selected.SelectedAdapter
import app.util.EventBusHelper
import app.util.UiUtils

/**
 * 选择 媒体 界面
 */
class SelectAlbumFragment : Fragment(), View.OnClickListener {
    private lateinit var popupText: TextView
    private lateinit var upDownImage: ImageView
    private lateinit var upDownLayout: ViewGroup
    private lateinit var multiNextButton: ImageView
    private lateinit var multiTips: TextView
    private lateinit var selectedAdapter: SelectedAdapter
    private lateinit var selectedLayoutManager: LinearLayoutManager
    private lateinit var lottieAnimator: LottieAnimationView

    private lateinit var albumCard: ViewGroup
    private lateinit var albumCardMask: View
    private lateinit var albumAdapter: AlbumAdapter
    /**
     * Child list fragment. It is assigned in onViewCreated, either newly created or taken from the
     * restored child fragments, so any use before then fails as an uninitialized lateinit.
     */
    private lateinit var selectListFragment: MediaSelectFragment
    /**
     * Album shown in the child list. It is null until an album is tapped or RestoreAlbumEvent
     * arrives, and that null is what the child list first gets.
     */
    private var selectedAlbum: AlbumItem? = null
    private val viewModel by activityViewModels<SelectViewModel>()
    /**
     * Set to false on every translation frame and back to true on an animation's final value, so
     * taps on the mask or the toggle cannot start an overlapping card animation.
     */
    private var upDownEnabled = true

    // 参数
    private var mediaType = 1
    /**
     * Type requested in the arguments, with bit 1 collapsed to plain 1. It drives tab visibility
     * and album loading, while mediaType is the current filter and changes when a tab is selected.
     */
    private var mediaTypeArg = 1
    private var hasCameraButton: Boolean = false
    private var fullScreen = false
    private var initialCount: Int = 1
    private var maxSelectCount = 9
    private var minSelectCount = 1
    private var containsVideo4K = true
    /**
     * Minimum durations of the slots. When non-empty, it fixes the slot count in onCreate.
     */
    private var selectedVideoTimes = LongArray(0)
    private var finishAfterPick = true
    private var fromCamera = false
    private var selectBundle: Bundle? = null

    /**
     * The same list instance goes to SelectedAdapter and to the view model, so changing a slot
     * here changes what both see.
     */
    private val selectedItems: MutableList<ViewItem> = mutableListOf()

    private var firstLoad: Boolean = true

    private val albumClickListener = object : ItemClickListener {
        override fun onItemClick(v: View, position: Int) {
            // Switches the child list to the tapped album, closes the card and resets the toggle
            // arrow to match.
            albumAdapter.getItem(position)?.let { albumItem ->
                selectedAlbum = albumItem
                updateSelectList()
                upDownImage.isSelected = false
                animateAlbumCard(false)
                // 显示相册名字
                context?.let { context ->
                    popupText.text = albumItem.getLocalizedName(context)
                }
            }

        }
    }

    private val selectedClickListener = object : SelectedAdapter.Listener {
        // True when any slot carries this position. The slots are checked in order.
        override fun isPositionSelected(position: Int): Boolean {
            for (selected in selectedItems) {
                if (selected.position == position) {
                    return true
                }
            }
            return false
        }

        // Resets the child list's minimum video duration using the slot's id, then tells
        // subscribers the media is gone, and scrolls the strip back to that slot.
        override fun onItemRemoved(position: Int) {
            selectedAdapter.getItem(position)?.let { viewItem ->
                selectListFragment.setMinVideoDuration(viewItem.id, true)
                EventBus.getDefault().post(MediaRemovedEvent(viewItem.id))
            }
            selectedLayoutManager.scrollToPosition(position)
        }

        // The child list drops the item first. Then only the first slot holding the same media id
        // is emptied, and the next button is re-evaluated.
        override fun onItemDeselected(itemPosition: Int, mediaItem: MediaItem) {
            selectListFragment.deselectItem(mediaItem)
            for (i in selectedItems.indices) {
                val viewItem = selectedItems[i]
                if (mediaItem.id == viewItem.mediaItem?.id) {
                    viewItem.mediaItem = null
                    break
                }
            }
            updateMultiNextState()
        }
    }

    private fun updateMultiNextState() {
        // The view model gets the slot list before counting, so it sees cleared slots too.
        // Example: minSelectCount 3 with 2 filled slots leaves the button disabled and unselected.
        viewModel.setItemList(selectedItems)
        var selectedCount = 0
        for (viewItem in selectedItems) {
            if (viewItem.mediaItem != null) {
                selectedCount++
            }
        }
        // The next button is enabled only once the filled slots reach minSelectCount. Slots whose
        // mediaItem was cleared do not count.
        if (selectedCount > 0) {
            if (selectedCount >= minSelectCount) {
                multiNextButton.isEnabled = true
                multiNextButton.isSelected = true
            } else {
                multiNextButton.isSelected = false
                multiNextButton.isEnabled = false
            }
        } else {
            multiNextButton.isSelected = false
            multiNextButton.isEnabled = false
        }
    }

    /**
     * Orders the tab labels for a given type, and the tabs are added in this order. A type other
     * than 1, 2 or 4, such as 6, gives no tabs.
     */
    private fun getPriorityMediaTypes(mediaType: Int): List<Int> {
        return when (mediaType) {
            1 -> {
                listOf(
                    R.string.select_type_image,  // 默认选中
                    R.string.select_type_video,
                    R.string.select_type_audio,
                )
            }

            2 -> listOf(
                R.string.select_type_video,  // 默认选中
                R.string.select_type_audio,
                R.string.select_type_image,
            )

            4 -> listOf(
                R.string.select_type_audio,  // 默认选中
                R.string.select_type_video,
                R.string.select_type_image,
            )

            else -> listOf()
        }
    }

    /**
     * Formats maxSelectCount into the tip. It must run after onCreate has settled the count,
     * because video times can override it.
     */
    private fun updateMultiTips() {
        val string = getString(
            R.string.select_multi_tips,
            maxSelectCount
        )
        multiTips.text = string
    }

    private fun initViews(view: View) {
        val backBtn = view.findViewById<View>(R.id.select_back)
        backBtn.setOnClickListener(this)
        albumCard = view.findViewById(R.id.select_album_card)
        albumCardMask = view.findViewById(R.id.select_album_card_mask)
        albumCardMask.setOnClickListener(this)
        upDownImage = view.findViewById(R.id.select_up_down)
        upDownLayout = view.findViewById(R.id.select_up_down_layout)
        upDownLayout.setOnClickListener(this)

        lottieAnimator = view.findViewById<LottieAnimationView>(R.id.select_lottie_animation).apply {
            // The flag lives on SelectFragment, so once the toggle has cancelled the animation,
            // later instances start with it hidden.
            if (SelectFragment.showLottieAnimation) {
                playAnimation()
            } else {
                visibility = View.GONE
            }
        }

        // The type tabs appear only when the requested types include bit 1.
        if (mediaTypeArg == 1) {
            view.findViewById<TabLayout>(R.id.select_tab_layout).run {
                visibility = View.VISIBLE
                getPriorityMediaTypes(mediaType).forEach { resId ->
                    addTab(newTab().also { tab ->
                        tab.setText(resId)  // <- 标签文字
                        // The string resource id doubles as the tab id, so onTabSelected can map
                        // it back to a type number.
                        tab.id = resId
                    })
                }

                addOnTabSelectedListener(
                    object : TabLayout.OnTabSelectedListener {
                        override fun onTabSelected(tab: TabLayout.Tab?) {
                            tab?.id?.let {
                                // Video maps to 2, audio to 4 and anything else to image 1. The
                                // child list is then reloaded with the new filter.
                                mediaType = when (it) {
                                    R.string.select_type_video -> 2
                                    R.string.select_type_audio -> 4
                                    else -> 1
                                }
                                updateSelectList()
                            }
                        }

                        override fun onTabUnselected(tab: TabLayout.Tab?) {
                        }

                        override fun onTabReselected(tab: TabLayout.Tab?) {

                        }
                    }
                )
            }
        }


        popupText = view.findViewById(R.id.select_popup_txt_single)
        selectedAlbum?.let {
            popupText.text = it.getLocalizedName(popupText.context)
        }

        multiNextButton = view.findViewById(R.id.cgallery_select_multi_next)
        multiNextButton.setOnClickListener(this)
        multiNextButton.isEnabled = false
        multiTips = view.findViewById(R.id.cgallery_select_multi_tips)

        val albumRecyclerView = view.findViewById<RecyclerView>(R.id.album_recycler_view)
        albumAdapter = AlbumGridAdapter(layoutInflater, albumClickListener)
        albumRecyclerView.adapter = albumAdapter
        albumRecyclerView.layoutManager = LinearLayoutManager(view.context)

        val selectedRecycler = view.findViewById<RecyclerView>(R.id.cgallery_select_picked_list)
        selectedLayoutManager = LinearLayoutManager(
            selectedRecycler.context,
            RecyclerView.HORIZONTAL,
            false
        )
        selectedRecycler.layoutManager = selectedLayoutManager
        selectedRecycler.setChangeAnimationsEnabled(false)
        // Built on selectedItems itself, so the slot changes made in the event handlers show up
        // once the adapter is notified.
        selectedAdapter = SelectedAdapter(layoutInflater, selectedItems, selectedClickListener)
        selectedRecycler.adapter = selectedAdapter

        updateMultiTips()
        updateMultiNextState()
    }

    /**
     * Collects the filled slots into parallel lists and either gives them to the gallery callback
     * or sets them as the activity result.
     */
    private fun finishWithResult() {
        val uris = ArrayList<Uri>()
        val paths = ArrayList<String>()
        val mimeTypes = ArrayList<String>()
        val titles = ArrayList<String?>()
        for (viewItem in selectedItems) {
            // Empty slots are skipped. The lists grow together, so index i in each refers to
            // the same item.
            val mediaItem = viewItem.mediaItem ?: continue
            // A slot with media but no uri is left out of every list. Example: three filled slots,
            // one without uri, give two entries in each list.
            val uri = mediaItem.uri ?: continue
            uris.add(uri)
            // A missing path or mime type becomes an empty string, so the lists stay the same
            // length.
            paths.add(mediaItem.path ?: "")
            mimeTypes.add(mediaItem.mimeType ?: "")
            titles.add(mediaItem.displayName)
        }
        val host = activity
        val callback = GalleryLauncher.getInstance().galleryCallback
        if (fromCamera && callback != null) {
            // Opened from the camera: the app's callback takes the picks with the page info the
            // camera gave, and no result goes back as well.
            callback.onMediaPicked(host, uris, paths, titles, selectBundle)
            if (finishAfterPick) {
                host?.overridePendingTransition(0, 0)
                host?.finish()
            }
            return
        }
        val resultIntent = Intent().apply {
            putParcelableArrayListExtra("key-select-uris", uris)
            putStringArrayListExtra("key-select-paths", paths)
            putStringArrayListExtra("key-select-mime-types", mimeTypes)
            // Only a single pick also goes out as the intent's data uri.
            if (uris.size == 1) {
                data = uris[0]
            }
        }
        host?.setResult(Activity.RESULT_OK, resultIntent)
        // Without args-finish-activity the picker stays open; its result is handed back when it
        // closes.
        if (finishAfterPick) {
            host?.overridePendingTransition(0, 0)
            host?.finish()
        }
    }

    /**
     * The arrow's selected state tracks whether the card is open. It is read before it is flipped,
     * so the animation opens when the card was closed.
     */
    private fun toggleAlbumCard() {
        val selected = upDownImage.isSelected
        animateAlbumCard(!selected)
        upDownImage.isSelected = !selected
    }

    /**
     * The card starts visible and is hidden only after the first album list arrives. Later loads
     * only refresh the adapter.
     */
    private fun onAlbumsLoaded(albums: List<AlbumItem>) {
        albumAdapter.setItems(albums)
        if (firstLoad) {
            firstLoad = false
            albumCard.post(this::hideAlbumCardAfterLoad)
        }
    }

    private fun updateSelectList() {
        // The camera button is offered only while the image type (1) is shown.
        val camera = hasCameraButton && mediaType == 1
        selectListFragment.switchAlbum(selectedAlbum, mediaType, camera)
    }

    private fun animateAlbumCard(opening: Boolean) {
        val cardHeight = albumCard.height.toFloat()
        // The card slides between -height (fully above its place) and 0. Example: a 600px card
        // opens from -600 to 0 over 500 ms.
        val startY = if (opening) -cardHeight else 0f
        val endY = if (opening) 0f else -cardHeight
        val translateAnimator = ValueAnimator.ofFloat(startY, endY).apply {
            duration = 500
            addUpdateListener { updateCardTranslation(cardHeight, opening, it) }
        }
        val alphaStart = if (opening) 0f else 1f
        val alphaEnd = if (opening) 1f else 0f
        val alphaAnimator = ValueAnimator.ofFloat(alphaStart, alphaEnd).apply {
            duration = 500
            addUpdateListener { updateCardAlpha(it) }
        }
        // The mask fades to 0.9 alpha, not 1, while the card opens, and all three animators run in
        // parallel.
        val maskAlphaStart = if (opening) 0f else 0.9f
        val maskAlphaEnd = if (opening) 0.9f else 0f
        val maskAnimator = ValueAnimator.ofFloat(maskAlphaStart, maskAlphaEnd).apply {
            duration = 500
            addUpdateListener { updateMaskAlpha(opening, it) }
        }
        translateAnimator.start()
        alphaAnimator.start()
        maskAnimator.start()
    }

    private fun updateCardTranslation(
        cardHeight: Float,
        opening: Boolean,
        it: ValueAnimator
    ) {
        val value = it.animatedValue as Float
        // Any frame blocks further toggles until the end value is reached below.
        upDownEnabled = false
        albumCard.translationY = value
        // -cardHeight is the first value of an opening and the last value of a closing. So the
        // card becomes visible as it starts to open and GONE once it has closed.
        if (value == -cardHeight) {
            if (opening) albumCard.visibility = View.VISIBLE else albumCard.visibility = View.GONE
        }
        // Only the final value of each direction re-enables the toggle.
        if (opening && value == 0f || !opening && value == -cardHeight) {
            upDownEnabled = true
        }
    }

    private fun updateCardAlpha(it: ValueAnimator) {
        albumCard.alpha = it.animatedValue as Float
    }

    private fun updateMaskAlpha(opening: Boolean, it: ValueAnimator) {
        val value = it.animatedValue as Float
        albumCardMask.alpha = value
        // An alpha of 0 is where an opening starts and a closing ends, so the mask is shown before
        // it fades in and removed after it fades out.
        if (value == 0f) {
            if (opening) albumCardMask.visibility =
                View.VISIBLE else albumCardMask.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            containsVideo4K = getBoolean("args-contain-video-4K")
            // The min and max counts keep their field defaults (1 and 9) when absent. Without
            // video times, max becomes the number of empty slots.
            maxSelectCount = getInt("args-max-select-count", maxSelectCount)
            minSelectCount = getInt("args-min-select-count", minSelectCount)
            fullScreen = getBoolean("key-full-screen")
            hasCameraButton = getBoolean("args-contain-camera-btn")
            finishAfterPick = getBoolean("args-finish-activity", true)
            fromCamera = getBoolean("args-from-camera")
            selectBundle = getBundle("args-select-bundle")
            getLongArray("key-select-video-times")?.let {
                selectedVideoTimes = it
            }
            val mediaTypes = getInt("args-media-type")
            // Example: mediaTypes 3 has bit 1, so mediaTypeArg becomes 1 and mediaType becomes 1
            // xor 3 = 2. With mediaTypes 4, both stay 4.
            mediaTypeArg = if (mediaTypes and 1 == 1) {
                1
            } else mediaTypes

            // 带有位 1 时去掉该位,只剩位 1 时保持 1
            mediaType = if (mediaTypeArg == 1) {
                if (mediaTypes > 1) {
                    1 xor mediaTypes
                } else 1
            } else mediaTypes
        }
        // Each given video time becomes one slot in order. The slot count also becomes
        // maxSelectCount and minSelectCount, so the user must fill exactly that many slots.
        // Without video times there is one empty slot per pick allowed, filled in the order
        // picked.
        if (selectedVideoTimes.isNotEmpty()) {
            // Example: video times [3000, 5000] give two slots with formatted labels, and max and
            // min both become 2.
            initialCount = selectedVideoTimes.size
            maxSelectCount = initialCount
            minSelectCount = initialCount
            for (i in selectedVideoTimes.indices) {
                val videoTime = selectedVideoTimes[i]
                val s: String = TimeFormatter.formatShortDuration(videoTime)
                val viewItem = ViewItem(i, videoTime, s)
                selectedItems.add(i, viewItem)
            }
        } else {
            // Example: maxSelectCount 9 gives nine empty slots numbered 0 to 8.
            for (i in 0 until maxSelectCount) {
                selectedItems.add(ViewItem(i, 0L, ""))
            }
        }
        // Publishes the initial slot list before any view exists.
        viewModel.setItemList(selectedItems)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_select_album, container, false)
        initViews(view)
        // In full-screen mode the layout does not fit system windows.
        view.fitsSystemWindows = !fullScreen
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unregister(this)
    }

    override fun onStart() {
        super.onStart()
        view?.let {
            // The mask colour comes from the theme attribute and is applied on each start.
            albumCardMask.setBackgroundColor(
                UiUtils.getColorAttr(
                    it.context,
                    R.attr.selectAlbumMaskColor
                )
            )
        }
        EventBusHelper.register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBusHelper.register(this)
        // On a fresh start the child list is created with the current settings. After a restore,
        // the child fragment manager already holds it, so it is found again instead of being added
        // twice.
        if (savedInstanceState == null) {
            selectListFragment = MediaSelectFragment.newInstance(
                maxSelectCount,
                containsVideo4K,
                selectedAlbum,
                mediaType,
                hasCameraButton
            )
            // The first video time becomes the child list's minimum duration.
            if (selectedVideoTimes.isNotEmpty()) {
                selectListFragment.setMinVideoDuration(selectedVideoTimes[0], false)
            }
            childFragmentManager.addFragment {
                add(R.id.select_list_container, selectListFragment)
            }
        } else {
            childFragmentManager.forEachFragment { frag ->
                if (frag is MediaSelectFragment) {
                    selectListFragment = frag
                }
            }
        }
        // Observing first means the load triggered just below reaches onAlbumsLoaded.
        viewModel.albumList.observe(viewLifecycleOwner) {
            onAlbumsLoaded(it)
        }
        // Loads albums for mediaTypeArg now, and again on each later MemoryUpdatedEvent.
        onMemoryUpdatedEvent(null)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Back finishes the activity without setting a result.
            R.id.select_back -> activity?.finish()
            R.id.select_album_card_mask -> {
                // Mask taps during a card animation are ignored, and the arrow is reset along with
                // the close.
                if (!upDownEnabled) return
                animateAlbumCard(false)
                upDownImage.isSelected = false
            }

            R.id.select_up_down_layout -> {
                if (upDownEnabled) {
                    toggleAlbumCard()
                }
                // The first tap on the toggle also stops the hint animation for good by clearing
                // the shared flag.
                if (lottieAnimator.isAnimating) {
                    lottieAnimator.cancelAnimation()
                    lottieAnimator.visibility = View.GONE
                    SelectFragment.showLottieAnimation = false
                }
            }

            R.id.cgallery_select_multi_next -> finishWithResult()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectedChangedEvent(event: SelectionChangedEvent) {
        // The adapter's selected count is used as the index of the slot the new pick goes into.
        val selectedCount = selectedAdapter.selectedCount
        when (event.action) {
            0 -> {
                // Action 0 adds a pick. If that slot already held media, the child list deselects
                // it before the slot takes the new one.
                selectedAdapter.getItem(selectedCount)?.let { viewItem ->
                    viewItem.mediaItem?.let {
                        selectListFragment.deselectItem(it)
                    }
                    viewItem.mediaItem = event.mediaItem
                    var selectedSomething = false
                    // After filling, removeAt is called on the first slot still empty. Only when
                    // every slot is filled is the target slot refreshed with notifyItemChanged
                    // instead.
                    for (i in selectedItems.indices) {
                        val viewItemInList = selectedItems[i]
                        if (viewItemInList.mediaItem == null) {
                            // 还有空位
                            selectedAdapter.removeAt(i)
                            selectedSomething = true
                            break
                        }
                    }
                    if (!selectedSomething) {
                        selectedAdapter.notifyItemChanged(selectedCount)
                    }
                }
            }

            else -> {
                // Any other action clears the first slot holding the same media id and passes its
                // index to removeAt.
                for (i in selectedItems.indices) {
                    val viewItem = selectedItems[i]
                    if (event.mediaItem.id == viewItem.mediaItem?.id) {
                        viewItem.mediaItem = null
                        selectedAdapter.removeAt(i)
                        break
                    }
                }
            }
        }
        // Both branches end by re-checking the next button against minSelectCount.
        updateMultiNextState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun restoreSelectAlbumToRecent(event: RestoreAlbumEvent) {
        // Switches back to the adapter's first album, when it has one. The card and the arrow are
        // left as they are.
        albumAdapter.getItem(0)?.let { albumItem ->
            this.selectedAlbum = albumItem
            updateSelectList()
            context?.let {
                popupText.text = albumItem.getLocalizedName(it)
            }
        }
    }

    /**
     * Posted from onAlbumsLoaded, it runs once, on the first album load.
     */
    private fun hideAlbumCardAfterLoad() {
        albumCard.visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent?) {
        viewModel.getAlbumList(mediaTypeArg)
    }

    companion object {
        /**
         * The bundle is read in onCreate, under keys such as args-max-select-count and
         * args-media-type.
         */
        fun newInstance(extras: Bundle) = SelectAlbumFragment().apply {
            arguments = extras
        }
    }
}
