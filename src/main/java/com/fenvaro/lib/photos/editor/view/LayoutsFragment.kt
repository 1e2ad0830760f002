/*
 * Runs the layout tool's panel inside the editor. It reads the starting mode and arguments, fills
 * three horizontal strips (modes, action tabs, center thumbnails) and, for each mode, either
 * places a child fragment in the content frame (poster, collage) or shows the center strip with
 * free layouts or splicing stickers. A top-tab tap re-enters showMode; the public switchPanel
 * commits the previous sub-panel's edits before swapping an fx, adjust or sticker fragment into a
 * second frame. Two TemplateViewModel streams feed the strip: free layouts go straight to the
 * thumbnail adapter, while splicing layouts start a sticker load that pairs the two lists by index
 * on IO and applies the result on Main. Choices reach the host's ToolPanel through bindItem or
 * selectTool, and a splicing-shop result moves the splicing selection.
 */
package com.fenvaro.lib.photos.editor.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.LayoutBottomAdapter
import adapter.LayoutTopAdapter
import editor.adapter.PosterCoverAdapter
import editor.adapter.ThumbnailAdapter2
import app.editor.EditorCallback
import app.editor.ToolPanel
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.fenvaro.lib.photos.editor.EditorConfig
import com.fenvaro.lib.photos.stickershop.activity.SplicingShopActivity
import repository.CutoutDataViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.ItemSet
import poster.PosterItem
import app.resources.AnimationResources
import app.resources.LayoutIds
import resources.StringIds
import app.resources.ViewIds
import stickershop.ShopConstants
import splicing.SplicingItem
import editor.splicing.SplicingLayout
import device.navigation.IdMap
import viewmodel.TemplateViewModel

/**
 * Container fragment for the "Layouts" tool (Poster / Collage / Free / Splicing).
 *
 * Hosts top (mode), center (layouts / stickers) and bottom (actions) panels and swaps
 * content fragments (e.g. [PosterCoverFragment], [EditorCollageFragment]) in/out.
 * Bridges UI to [ToolPanel]; owns the panel slide animation.
 */
class LayoutsFragment : Fragment(), LayoutTopAdapter.OnLayoutModeListener,
    LayoutBottomAdapter.OnBottomItemListener, View.OnClickListener, ThumbnailAdapter2.OnItemClickListener, PosterCoverAdapter.OnPosterSelectListener, CoroutineScope {

    // ---- Views ----
    private lateinit var layoutTop: RecyclerView
    /**
     * Strip of action tabs, filled from bottomIconIds in initAdapters.
     */
    private lateinit var layoutBottom: RecyclerView
    private lateinit var layoutCenter: RecyclerView
    /**
     * Shop row. It is visible only in splicing mode, and a click there opens the splicing shop.
     */
    private lateinit var llLayoutShop: LinearLayoutCompat
    /**
     * Background row. It is visible only in free mode, where a click asks the ToolPanel to hide.
     */
    private lateinit var llLayoutBackground: LinearLayoutCompat
    /**
     * Panel that slidePanelIn and slidePanelOut move through translationY; its current height is
     * the off-screen offset.
     */
    private lateinit var llLayoutsMain: LinearLayoutCompat
    /**
     * Frame for the poster or collage child fragment. It is hidden in free and splicing modes and
     * while a sub-panel is open.
     */
    private lateinit var layoutContent: FrameLayout
    /**
     * Wraps the center strip and is visible in free and splicing modes.
     */
    private lateinit var llLayoutCenterLayout: LinearLayoutCompat
    /**
     * Second frame for the fx, adjust and sticker sub-panels opened through switchPanel. It is
     * gone on the top step.
     */
    private lateinit var layoutFragment: FrameLayout

    // ---- Adapters ----
    private var topAdapter: LayoutTopAdapter? = null
    private var bottomAdapter: LayoutBottomAdapter? = null
    /**
     * Free-layout thumbnails. It is set on layoutCenter at creation and again each time free mode
     * is shown, because splicing mode puts splicingAdapter there.
     */
    private var centerAdapter: ThumbnailAdapter2? = null
    /**
     * Built over splicingStickers, which loadSplicing later refills and passes to setData. It is
     * attached to layoutCenter only in splicing mode.
     */
    private var splicingAdapter: PosterCoverAdapter? = null

    // ---- Coroutines ----
    private val scope = MainScope()
    /**
     * Delegates the CoroutineScope to scope, so the bare launch in loadSplicing starts on the main
     * dispatcher and is cancelled with scope in onDestroy.
     */
    override val coroutineContext get() = scope.coroutineContext

    // ---- UI state ----
    private var editorCallback: ToolPanel? = null
    /**
     * Set in onCreate only when the hosting activity implements EditorCallback. Otherwise it and
     * editorCallback stay null, and the ?. calls on them do nothing.
     */
    private var parentListener: EditorCallback? = null
    /**
     * Holds the last animation started by slidePanelIn or slidePanelOut.
     */
    private var panelAnimator: ValueAnimator? = null
    /**
     * Gets a fresh transaction before each replace, because a committed FragmentTransaction cannot
     * be committed again.
     */
    private var fragmentTransaction: FragmentTransaction? = null
    /**
     * Kept so hidePanelForMode can save the fx fragment's state when leaving the fx step.
     */
    private var categoryFxFragment: StyleFilterFragment? = null
    /**
     * Kept so hidePanelForMode can commit the adjustments when leaving the category step.
     */
    private var categoryFragment: CategoryTuneFragment? = null
    /**
     * Filled from topIconIds in initAdapters and handed to the top adapter.
     */
    private val topIds = mutableListOf<Int>()
    private val bottomIds = mutableListOf<Int>()
    /**
     * String ids of the four mode tabs, copied into topIds.
     */
    private val topIconIds = intArrayOf(
        StringIds.layout_poster, StringIds.layout_collage,
        StringIds.layout_free, StringIds.layout_splicing,
    )
    /**
     * String ids of the four action tabs, copied into bottomIds.
     */
    private val bottomIconIds = intArrayOf(
        StringIds.layout_tab_layouts, StringIds.layout_tab_fx,
        StringIds.layout_tab_adjust, StringIds.layout_tab_sticker,
    )
    /**
     * Value of the imageSize argument. It keys the free and splicing loads and the splicing group
     * name (3 gives splicingCollage3); in poster mode, a value of 1 hides the mode strip.
     */
    private var imageSize = 0
    /**
     * Set by loadSplicing and sent to the shop. It stays null until the first splicing load.
     */
    private var groupName: String? = null
    /**
     * Poster by default. onCreate may override it from the host's layoutMode, and
     * onLayoutModeSelected replaces it later.
     */
    private var layoutMode = LayoutModeHolder.poster()

    // ---- Selection state ----
    private var selectPath: String? = null
    /**
     * Passed only to the poster fragment; the collage fragment gets collageLayoutPosition instead.
     */
    private var layoutSelectPosition = 0
    private var isNewMultiple = false
    /**
     * True until the first poster fragment is built, so only that fragment receives layoutInitLoad
     * = true.
     */
    private var isLayoutInitLoad = true
    /**
     * Last free thumbnail tapped. It is reapplied to the adapter whenever free mode is shown
     * again.
     */
    private var selectedFreeIndex = 0

    // ---- Panel visibility ----
    private var panelState: Int = StepHolder.top()
    /**
     * Step that was open before the current switchPanel call. Its pending edits are committed
     * before the new step opens.
     */
    private var previousPanel: Int = StepHolder.top()
    /**
     * Changes when a slide starts, not when it ends. A zero-length slidePanelIn leaves it
     * unchanged.
     */
    private var isPanelShown = true
    /**
     * Sent to the collage fragment as layoutSelectPosition. Nothing in this class reassigns it, so
     * collage always gets 3.
     */
    private var collageLayoutPosition: Int = 3

    // ---- Splicing ----
    private var splicingLayouts = IdMap<SplicingLayout>()
    /**
     * Becomes -1 after a shop result whose path matches no item. selectSplicingItem and
     * updateSplicingSelection both skip that value.
     */
    private var selectedSplicingIndex = 0
    /**
     * localPath of the chosen sticker. It is sent to the shop and replaced by the path the shop
     * returns.
     */
    private var selectedSplicingPath: String? = null
    /**
     * Holds only stickers of style 0 or 2, in the same order as splicingItems.
     */
    private var splicingStickers = mutableListOf<PosterItem>()
    /**
     * Parallel to splicingStickers: entry i holds sticker i and its layout. Its index field keeps
     * the sticker's position in the loaded poster list, which can differ from i once styles are
     * filtered out.
     */
    private val splicingItems = mutableListOf<SplicingItem>()
    /**
     * Request code that onActivityResult uses to recognise the splicing shop's reply.
     */
    private val splicingRequestCode = 33
    private var isImmersiveStatusBar = false
    private var isDomestic = false

    /**
     * Runs before any view exists, so the mode chosen here is what setupRecyclerViews and
     * showMode(true) see.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity is EditorCallback) parentListener = activity as EditorCallback
        parentListener?.let { listener ->
            editorCallback = listener.colorHost
            // Any other CropMode keeps the poster default.
            when (listener.layoutMode) {
                EditorCallback.CropMode.Poster -> layoutMode = LayoutModeHolder.poster()
                EditorCallback.CropMode.Collage -> layoutMode = LayoutModeHolder.collage()
                EditorCallback.CropMode.Free -> layoutMode = LayoutModeHolder.free()
                EditorCallback.CropMode.Splicing -> layoutMode = LayoutModeHolder.splicing()
                else -> {}
            }
        }
    }

    override fun onDestroy() {
        // Cancels any loadSplicing coroutine still running when the fragment is destroyed.
        scope.cancel()
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(LayoutIds.layouts_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are read first because setupRecyclerViews uses imageSize. Views are bound
        // before the adapters are set, and initAdapters runs last because showMode touches both.
        readArguments()
        bindViews(view)
        setupRecyclerViews()
        initAdapters()
    }

    /**
     * Missing keys fall back to 0, false or null. Without any arguments, every field keeps its
     * default.
     */
    fun readArguments() {
        arguments?.let {
            imageSize = it.getInt("imageSize")
            isNewMultiple = it.getBoolean("isNewMultiple")
            selectPath = it.getString("key_select_path")
            layoutSelectPosition = it.getInt("layoutSelectPosition")
            isImmersiveStatusBar = it.getBoolean("isImmersiveStatusBar")
            isDomestic = it.getBoolean("key_is_domestic")
        }
    }

    fun bindViews(view: View) {
        layoutTop = view.findViewById(ViewIds.editor_layout_top)
        layoutBottom = view.findViewById(ViewIds.editor_layout_bottom)
        layoutCenter = view.findViewById(ViewIds.editor_layout_center)
        llLayoutShop = view.findViewById(ViewIds.ll_layout_shop)
        llLayoutBackground = view.findViewById(ViewIds.ll_layout_background)
        llLayoutsMain = view.findViewById(ViewIds.editor_layouts_main)
        layoutContent = view.findViewById(ViewIds.editor_layout_content)
        llLayoutCenterLayout = view.findViewById(ViewIds.ll_layout_center_layout)
        layoutFragment = view.findViewById(ViewIds.editor_layout_fragment)

        // Only these two rows use this onClick; taps in the strips arrive through the adapter
        // listeners.
        llLayoutShop.setOnClickListener(this)
        llLayoutBackground.setOnClickListener(this)
    }

    fun setupRecyclerViews() {
        // One Glide builder without transformations, used for the free-layout thumbnails.
        val requestBuilder: RequestBuilder<Drawable> = Glide.with(this)
            .asDrawable()
            .apply(RequestOptions.noTransformation())

        val topLayoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        layoutTop.layoutManager = topLayoutManager
        // Poster mode with imageSize 1 passes false to the top adapter. showMode and
        // applyModeVisibility also hide the strip in that case.
        val hideOptions = layoutMode == LayoutModeHolder.poster() && imageSize == 1
        topAdapter = LayoutTopAdapter(requireContext(), !hideOptions)
        layoutTop.adapter = topAdapter
        topAdapter?.setListener(this)

        val bottomLayoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        layoutBottom.layoutManager = bottomLayoutManager
        bottomAdapter = LayoutBottomAdapter(requireContext())
        layoutBottom.adapter = bottomAdapter
        bottomAdapter?.setListener(this)

        val centerLayoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        layoutCenter.layoutManager = centerLayoutManager
        centerAdapter = ThumbnailAdapter2(requireContext(), requestBuilder)
        layoutCenter.adapter = centerAdapter
        centerAdapter?.setOnItemClickListener(this)
        // Built now but not attached. showMode sets it on layoutCenter and registers its listener
        // only in splicing mode.
        splicingAdapter = PosterCoverAdapter(requireContext(), splicingStickers)
    }

    fun initAdapters() {
        for (icon in topIconIds) topIds.add(icon)
        topAdapter?.setData(topIds)
        for (icon in bottomIconIds) bottomIds.add(icon)
        bottomAdapter?.setData(bottomIds)
        // Both observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
        // showMode(true) then shows the starting mode without setting a title.
        observeCollageData()
        observeSplicingLayouts()
        showMode(true)
    }

    private fun showMode(isFirst: Boolean) {
        // A new transaction is opened on every call. Free and splicing modes only change
        // visibility and the center adapter and do not commit it.
        fragmentTransaction = childFragmentManager.beginTransaction()
        when (layoutMode) {
            LayoutModeHolder.poster() -> {
                // A single image hides the mode strip in poster mode.
                if (imageSize == 1) layoutTop.visibility = View.GONE
                llLayoutShop.visibility = View.GONE
                llLayoutBackground.visibility = View.GONE
                layoutContent.visibility = View.VISIBLE
                llLayoutCenterLayout.visibility = View.GONE
                if (!isFirst) editorCallback?.setTitle("poster")
                val posterFragment = PosterCoverFragment()
                val data = Bundle()
                data.putInt("posterImageSize", imageSize)
                data.putBoolean("isNewMultiple", isNewMultiple)
                data.putString("key_select_path", selectPath)
                data.putInt("layoutSelectPosition", layoutSelectPosition)
                data.putBoolean("key_is_domestic", isDomestic)
                // True only for the first poster fragment this instance builds, because the flag
                // is cleared right after the commit.
                data.putBoolean("layoutInitLoad", isLayoutInitLoad)
                posterFragment.arguments = data
                // Replaces whatever child is in the content frame, for example the collage
                // fragment after a switch from collage.
                fragmentTransaction!!.replace(ViewIds.editor_layout_content, posterFragment, "CategoryPosterCoverFragment")
                fragmentTransaction!!.commit()
                if (isLayoutInitLoad) isLayoutInitLoad = false
            }

            LayoutModeHolder.collage() -> {
                llLayoutShop.visibility = View.GONE
                llLayoutBackground.visibility = View.GONE
                layoutContent.visibility = View.VISIBLE
                llLayoutCenterLayout.visibility = View.GONE
                if (!isFirst) editorCallback?.setTitle("collage")
                val collageFragment = EditorCollageFragment()
                val data = Bundle()
                data.putInt("imageSize", imageSize)
                // Sends collageLayoutPosition (3), not the layoutSelectPosition argument.
                data.putInt("layoutSelectPosition", collageLayoutPosition)
                collageFragment.arguments = data
                fragmentTransaction!!.replace(ViewIds.editor_layout_content, collageFragment, "MultipleCollageFragment")
                fragmentTransaction!!.commit()
            }

            LayoutModeHolder.free() -> {
                llLayoutShop.visibility = View.GONE
                llLayoutBackground.visibility = View.VISIBLE
                layoutContent.visibility = View.GONE
                llLayoutCenterLayout.visibility = View.VISIBLE
                if (!isFirst) editorCallback?.setTitle("free")
                // Re-attaching is needed because splicing mode leaves splicingAdapter on
                // layoutCenter.
                layoutCenter.adapter = centerAdapter
                centerAdapter?.setOnItemClickListener(this)
                centerAdapter?.setSelectedPosition(selectedFreeIndex)
            }

            LayoutModeHolder.splicing() -> {
                llLayoutShop.visibility = View.VISIBLE
                llLayoutBackground.visibility = View.GONE
                layoutContent.visibility = View.GONE
                llLayoutCenterLayout.visibility = View.VISIBLE
                if (!isFirst) editorCallback?.setTitle("splicing")
                // Shows whatever splicingStickers holds right now. A later loadSplicing refreshes
                // the list and, in this mode, reselects an item.
                layoutCenter.adapter = splicingAdapter
                splicingAdapter?.setListener(this)
            }
        }
        // The top adapter learns the mode at the end of every showMode, the first one included.
        topAdapter?.setLayoutMode(layoutMode)
    }

    override fun onLayoutModeSelected(mode: Int) {
        layoutMode = mode
        // isFirst is false here, so a tab tap also sets the editor title for the new mode.
        showMode(false)
        topAdapter?.setLayoutMode(mode)
    }

    override fun onBottomItemSelected(itemId: Int) {
        // Only moves the bottom highlight; it does not call switchPanel.
        bottomAdapter?.setSelected(itemId)
    }

    /**
     * Feeds the free-layout thumbnail strip from the free layouts of [TemplateViewModel].
     */
    private fun observeCollageData() {
        // ViewModelProvider(this) scopes the model to this fragment, so observeSplicingLayouts
        // gets the same instance.
        val viewModel: TemplateViewModel =
            ViewModelProvider(this)[TemplateViewModel::class.java]
        // Null emissions are ignored. Each non-null map replaces the strip's items and is passed
        // along with the ToolPanel's current position.
        viewModel.loadFrees(imageSize).observe(viewLifecycleOwner) { listIdMap ->
            if (listIdMap != null) {
                val position = editorCallback!!.getPosition()
                centerAdapter?.setItems(listIdMap, position)
            }
        }
    }

    override fun onItemClick(itemSet: ItemSet?, position: Int) {
        // A null itemSet is ignored, and the previous selection stays as it was.
        if (itemSet != null) {
            selectedFreeIndex = position
            centerAdapter?.setSelectedPosition(position)
            // The ToolPanel's own position, not the tapped index, goes to selectTool together with
            // the tapped set.
            val itemPosition = editorCallback!!.getPosition()
            editorCallback?.selectTool(itemSet, itemPosition)
        }
    }

    /**
     * Loads the splicing stickers for the current image count. The entries are built
     * on the IO dispatcher; the lists, the adapter and the selection are updated on Main.
     */
    private fun loadSplicing() {
        // One group per image count; for example, imageSize 4 gives splicingCollage4. The shop
        // receives the same name.
        groupName = "splicingCollage$imageSize"
        // The factory's create builds a new instance outside any ViewModelStore, so each call
        // works with its own model.
        val viewModel: CutoutDataViewModel = AndroidViewModelFactory
            .getInstance(requireActivity().application)
            .create(CutoutDataViewModel::class.java)
        val liveData = viewModel.getPosters(groupName)
        liveData.observe(viewLifecycleOwner) { posterItems ->
            if (posterItems != null) {
                // Anything thrown inside goes to coroutineErrorHandler and is only logged; the
                // lists then keep their previous contents.
                launch(coroutineErrorHandler) {
                    withContext(Dispatchers.IO) {
                        val newStickers = mutableListOf<PosterItem>()
                        val newItems = mutableListOf<SplicingItem>()
                        // Sticker i is paired with splicingLayouts.valueAt(i), so the two sources
                        // must line up by position. For example, styles [0, 1, 2] keep entries 0
                        // and 2, paired with layouts 0 and 2.
                        for (i in posterItems.indices) {
                            val posterItem = posterItems[i]
                            // Stickers of any other style are dropped.
                            if (posterItem.style == 0 || posterItem.style == 2) {
                                val layout: SplicingLayout = splicingLayouts.valueAt(i)
                                val splicingItem = SplicingItem()
                                splicingItem.index = i
                                splicingItem.assetUrl = layout.assetUrl
                                splicingItem.layout = layout
                                splicingItem.poster = posterItem
                                // The sticker's thumbnail is overwritten with the paired
                                // layout's URL, so the adapter and the shop see the layout asset.
                                posterItem.thumbPath = layout.assetUrl
                                newStickers.add(posterItem)
                                newItems.add(splicingItem)
                            }
                        }
                        // The shared lists and the adapter change only on Main, after the whole
                        // new batch is built.
                        withContext(Dispatchers.Main) {
                            splicingStickers.clear()
                            splicingStickers.addAll(newStickers)
                            splicingItems.clear()
                            splicingItems.addAll(newItems)
                            splicingAdapter?.setData(splicingStickers)
                            // Selecting only in splicing mode keeps the other modes from sending
                            // bindItem to the ToolPanel.
                            if (layoutMode == LayoutModeHolder.splicing()) {
                                // Falls back to the first sticker when the selected path is not found.
                                var index = 0
                                // Compares against the selectPath argument, not
                                // selectedSplicingPath. A match at 2 selects 2; no match selects
                                // 0.
                                for (i in 0 until splicingStickers.size) {
                                    if (selectPath == splicingStickers[i].localPath) {
                                        index = i
                                        break
                                    }
                                }
                                // With an empty list, selectSplicingItem(0) does nothing because
                                // of its range check.
                                selectSplicingItem(index)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Observes the splicing layouts from [TemplateViewModel] for the current [imageSize]
     * and reloads the splicing stickers once they arrive.
     */
    private fun observeSplicingLayouts() {
        val viewModel: TemplateViewModel =
            ViewModelProvider(this)[TemplateViewModel::class.java]
        // Each non-null map replaces splicingLayouts and starts a fresh sticker load that pairs
        // against it.
        viewModel.loadSplicings(imageSize).observe(viewLifecycleOwner) { listIdMap ->
            if (listIdMap != null) {
                @Suppress("UNCHECKED_CAST")
                splicingLayouts = listIdMap as IdMap<SplicingLayout>
                loadSplicing()
            }
        }
    }

    override fun onItemSelected(position: Int, isFirst: Boolean) {
        // isFirst is ignored, so every pick, including the adapter's first one, goes through
        // selectSplicingItem.
        selectSplicingItem(position)
    }

    private fun selectSplicingItem(position: Int) {
        // Any position outside 0 until size does nothing, including -1 and any index on an empty
        // list.
        if (position >= 0 && position < splicingItems.size) {
            selectedSplicingIndex = position
            val posterItem = splicingItems[position].poster
            val layout = splicingItems[position].layout
            val path = posterItem.localPath
            selectedSplicingPath = path
            // Sends the item's layout and sticker path to the ToolPanel with true, then moves the
            // strip highlight.
            editorCallback?.bindItem(layout, path, position, true)
            splicingAdapter?.setSelected(position)
        }
    }

    /**
     * The parameter shadows the selectPath field and carries the shop's splicingPath. An empty
     * path only moves the highlight and skips bindItem, which is called with false here.
     */
    private fun updateSplicingSelection(selectPath: String?) {
        if (selectedSplicingIndex != -1) {
            splicingAdapter?.setSelected(selectedSplicingIndex)
            if (selectedSplicingIndex < splicingItems.size) {
                val layout = splicingItems[selectedSplicingIndex].layout
                if (!TextUtils.isEmpty(selectPath)) editorCallback?.bindItem(layout, selectPath!!, selectedSplicingIndex, false)
            }
        }
    }

    /**
     * Linear search by localPath. A null or empty argument returns -1 without comparing.
     */
    private fun findSplicingIndex(selectedSplicingPath: String?): Int {
        val size = splicingItems.size
        for (i in 0 until size) {
            val posterItem = splicingItems[i].poster
            if (!TextUtils.isEmpty(selectedSplicingPath) && selectedSplicingPath == posterItem.localPath) return i
        }
        return -1
    }

    fun switchPanel(panelType: Int) {
        // The previous step's edits are committed first, then the new step is shown, then it is
        // recorded. An unknown panelType only commits and is still recorded.
        hidePanelForMode(previousPanel)
        when (panelType) {
            StepHolder.top() -> {
                // Returning to top hides the sub-panel frame and restores the mode's visibility
                // without rebuilding the content fragment.
                applyModeVisibility()
            }

            StepHolder.fx() -> {
                showFxCategory()
            }

            StepHolder.category() -> {
                showCategory()
            }

            StepHolder.sticker() -> {
                showMultipleSticker()
            }
        }
        previousPanel = panelType
    }

    private fun hidePanelForMode(mode: Int) {
        when (mode) {
            StepHolder.top() -> {}

            StepHolder.fx() -> {
                // Saves the fx fragment's pending edits before another step replaces it.
                categoryFxFragment?.commitEdits(true)
            }

            StepHolder.category() -> {
                categoryFragment?.commitChanges()
            }

            // The sticker step has nothing to commit.
            StepHolder.sticker() -> {

            }
        }
    }

    /**
     * row is used as the slide duration in milliseconds. true shows the ToolPanel and slides the
     * panel in; false slides it out.
     */
    fun onSwitchMode(row: Int, slide: Boolean) {
        if (slide) {
            editorCallback?.show()
            slidePanelIn(row)
        } else {
            slidePanelOut(row, false)
        }
    }

    /**
     * Animates translationY from the panel height to 0. For example, height 300 px and 200 ms goes
     * 300 → 0 over 200 ms, while 0 ms jumps straight to 0.
     */
    private fun slidePanelIn(animationTime: Int) {
        val height = llLayoutsMain.height
        if (animationTime == 0) {
            llLayoutsMain.translationY = 0f
        } else {
            panelAnimator = ValueAnimator.ofFloat(height * 1.0f, 0.0f).also {
                it.duration = animationTime.toLong()
                it.addUpdateListener { animation -> llLayoutsMain.translationY = animation.animatedValue as Float }
                it.start()
            }
            // Only the animated path updates the flag.
            isPanelShown = true
        }
    }

    /**
     * Moves the panel down by its full height. Even with a 0 ms duration the animator runs, so the
     * end listener still fires.
     */
    private fun slidePanelOut(animationTime: Int, isResetPressedStates: Boolean) {
        val height = llLayoutsMain.height
        panelAnimator = ValueAnimator.ofFloat(0.0f, height * 1.0f).also {
            it.duration = animationTime.toLong()
            it.addUpdateListener { animation -> llLayoutsMain.translationY = animation.animatedValue as Float }
            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {
                    // Tells the ToolPanel it is unchecked once the slide has finished.
                    editorCallback?.setChecked(false)
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
            it.start()
        }
        isPanelShown = false
    }

    private fun showMultipleSticker() {
        // panelState changes before the transaction, so it stays on sticker even if the commit
        // below throws and is logged.
        panelState = StepHolder.sticker()
        layoutFragment.visibility = View.VISIBLE
        layoutTop.visibility = View.GONE
        llLayoutCenterLayout.visibility = View.GONE
        layoutContent.visibility = View.GONE
        try {
            fragmentTransaction = childFragmentManager.beginTransaction()
            val stickerFragment = StickerFragment()
            val data = Bundle()
            stickerFragment.arguments = data
            fragmentTransaction!!.replace(ViewIds.editor_layout_fragment, stickerFragment, "MultipleStickerFragment")
            fragmentTransaction!!.commit()
        } catch (e: IllegalStateException) {
            Log.e("LayoutsFragment", "error  =" + e.message)
        }
    }

    /**
     * Builds a new filter fragment each time and keeps the reference for hidePanelForMode.
     */
    private fun showFxCategory() {
        panelState = StepHolder.fx()
        layoutFragment.visibility = View.VISIBLE
        layoutTop.visibility = View.GONE
        llLayoutCenterLayout.visibility = View.GONE
        layoutContent.visibility = View.GONE
        fragmentTransaction = childFragmentManager.beginTransaction()
        categoryFxFragment = StyleFilterFragment()
        val data = Bundle()
        categoryFxFragment?.arguments = data
        fragmentTransaction!!.replace(ViewIds.editor_layout_fragment, categoryFxFragment!!, "CategoryFxFragment")
        fragmentTransaction!!.commit()
    }

    private fun showCategory() {
        panelState = StepHolder.category()
        layoutFragment.visibility = View.VISIBLE
        layoutTop.visibility = View.GONE
        llLayoutCenterLayout.visibility = View.GONE
        layoutContent.visibility = View.GONE
        fragmentTransaction = childFragmentManager.beginTransaction()
        categoryFragment = CategoryTuneFragment()
        val data = Bundle()
        categoryFragment?.arguments = data
        // Uses the same tag as the fx panel, so a tag lookup finds whichever of the two is in the
        // frame.
        fragmentTransaction!!.replace(ViewIds.editor_layout_fragment, categoryFragment!!, "CategoryFxFragment")
        fragmentTransaction!!.commit()
    }

    /**
     * Applies the same visibility table as showMode but without a transaction or title. The mode
     * strip is shown first, then hidden again for single-image poster.
     */
    private fun applyModeVisibility() {
        panelState = StepHolder.top()
        layoutFragment.visibility = View.GONE
        layoutTop.visibility = View.VISIBLE
        when (layoutMode) {
            LayoutModeHolder.poster() -> {
                if (imageSize == 1) layoutTop.visibility = View.GONE
                llLayoutShop.visibility = View.GONE
                llLayoutBackground.visibility = View.GONE
                layoutContent.visibility = View.VISIBLE
                llLayoutCenterLayout.visibility = View.GONE
            }

            LayoutModeHolder.collage() -> {
                llLayoutShop.visibility = View.GONE
                llLayoutBackground.visibility = View.GONE
                layoutContent.visibility = View.VISIBLE
                llLayoutCenterLayout.visibility = View.GONE
            }

            LayoutModeHolder.free() -> {
                llLayoutShop.visibility = View.GONE
                llLayoutBackground.visibility = View.VISIBLE
                layoutContent.visibility = View.GONE
                llLayoutCenterLayout.visibility = View.VISIBLE
            }

            LayoutModeHolder.splicing() -> {
                llLayoutShop.visibility = View.VISIBLE
                llLayoutBackground.visibility = View.GONE
                layoutContent.visibility = View.GONE
                llLayoutCenterLayout.visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(view: View?) {
        val id = view!!.id
        // The shop row acts only in splicing mode; the background row acts only in free mode.
        when (id) {
            ViewIds.ll_layout_shop -> {
                when (layoutMode) {
                    LayoutModeHolder.poster(), LayoutModeHolder.collage(), LayoutModeHolder.free() -> return
                    // Needs an attached activity. Launches the shop for a result with the current
                    // index, group, path and theme.
                    LayoutModeHolder.splicing() -> if (activity != null) {
                        val intent = Intent(activity, SplicingShopActivity::class.java)
                        intent.putExtra("selectPosition", selectedSplicingIndex)
                        intent.putExtra("groupName", groupName)
                        intent.putExtra("selectPath", selectedSplicingPath)
                        intent.putExtra(ShopConstants.IMMERSIVE_STATUS_BAR, isImmersiveStatusBar)
                        intent.putExtra("key_shop_style_type", EditorConfig.defaultTheme)
                        startActivityForResult(intent, splicingRequestCode)
                        // Applies the shop's enter and exit animations right after the launch.
                        requireActivity().overridePendingTransition(AnimationResources.enterAnim, AnimationResources.exitAnim)
                        return
                    }

                    else -> return
                }
            }

            ViewIds.ll_layout_background -> {
                when (layoutMode) {
                    LayoutModeHolder.free() -> editorCallback?.hide()
                    LayoutModeHolder.splicing() -> {}
                    else -> {}
                }
                return
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only OK results from the splicing shop. A non-empty splicingPath wins over
        // selectPath; if both are empty, selectedSplicingPath keeps its value.
        if (resultCode == Activity.RESULT_OK && requestCode == splicingRequestCode) {
            val splicingPath = data!!.getStringExtra("splicingPath")
            val selectPath = data.getStringExtra("selectPath")
            if (!TextUtils.isEmpty(splicingPath)) selectedSplicingPath = splicingPath
            if (TextUtils.isEmpty(splicingPath) && !TextUtils.isEmpty(selectPath)) selectedSplicingPath = selectPath
            val oldIndex = this.selectedSplicingIndex
            // For example, if the old index is 1 and the path matches item 4, the index becomes 4,
            // the highlight and bindItem follow, and the strip scrolls to 4. A path found nowhere
            // gives -1, which skips both.
            val findSplicingIndex = findSplicingIndex(this.selectedSplicingPath)
            if (findSplicingIndex != oldIndex) {
                this.selectedSplicingIndex = findSplicingIndex
                // Passes splicingPath, not selectedSplicingPath, so a result that only set
                // selectPath moves the highlight without bindItem.
                updateSplicingSelection(splicingPath)
                if (this.selectedSplicingIndex != -1 && this.selectedSplicingIndex < splicingItems.size) layoutCenter.scrollToPosition(
                    this.selectedSplicingIndex
                )
            }
        }
    }

    /**
     * Public way to send the current splicing choice to the ToolPanel again. An index of -1 or one
     * past the list does nothing.
     */
    fun reselectSplicing() {
        selectSplicingItem(this.selectedSplicingIndex)
    }

    /**
     * Returns the StepHolder code of the open step: top, fx, category or sticker.
     */
    fun getPanelState(): Int {
        return panelState
    }

    /**
     * Serves only as a holder: its companion returns the step codes 0 to 3 that switchPanel and
     * panelState use.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class StepHolder {
        companion object StepConstants {
            private var topStep = 0
            private var fxStep = 1
            private var categoryStep = 2
            private var stickerStep = 3
            fun top(): Int {
                return topStep
            }

            fun fx(): Int {
                return fxStep
            }

            fun category(): Int {
                return categoryStep
            }

            fun sticker(): Int {
                return stickerStep
            }

        }
    }

    /**
     * Serves only as a holder of the mode codes 0 to 3 stored in layoutMode and passed to the top
     * adapter. The when branches compare against these calls.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class LayoutModeHolder {
        companion object LayoutModes {
            private var posterMode = 0
            private var collageMode = 1
            private var freeMode = 2
            private var splicingMode = 3
            fun poster(): Int {
                return posterMode
            }

            fun collage(): Int {
                return collageMode
            }

            fun free(): Int {
                return freeMode
            }

            fun splicing(): Int {
                return splicingMode
            }
        }
    }

    companion object {
    }

    /**
     * Logs an uncaught coroutine failure under the fragment's tag and does not rethrow, so the
     * failed launch simply ends.
     */
    class CoroutineErrorHandler(key: CoroutineExceptionHandler.Key, private val fragment: LayoutsFragment) :
        AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(fragment.tag, "error  =" + exception.message)
        }
    }

    /**
     * Created with the fragment and passed to each launch in loadSplicing.
     */
    private val coroutineErrorHandler = CoroutineErrorHandler(CoroutineExceptionHandler, this)
}
