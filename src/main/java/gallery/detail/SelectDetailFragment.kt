/*
 * Shows a swipeable preview of media items where the user picks items, with a top bar holding a
 * back button, a check button and a count title, plus a play button for videos. Data comes in
 * through GalleryLiveData: resultListLiveData replaces the paged list, progressLiveData moves the
 * pager, and albumListLiveData (only when maxSelectCount is not 1) replaces the local selection.
 * Check clicks change the local selection and post SelectionChangedEvent on EventBus, type 0 to
 * select and 1 to deselect. The fragment registers on EventBus in onCreate and unregisters in
 * onDestroy, and onCreate reads saved state and arguments before the view is built.
 */
package gallery.detail

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.GallerySimpleAttrIds
import com.fenvaro.photos.gallery.simple.GallerySimpleDrawableIds
import com.fenvaro.photos.gallery.simple.GallerySimpleLayoutIds
import com.fenvaro.photos.gallery.simple.GallerySimpleViewIds
import com.fenvaro.photos.gallery.simple.ResourceStrings
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.ext.isImmersiveMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import event.MinVideoDurationEvent
import event.SelectionChangedEvent
import app.util.EventBusHelper
import app.util.ToastHelper
import app.util.UiUtils

class SelectDetailFragment : BaseDetailFragment(), View.OnClickListener {
    private lateinit var topBar: ViewGroup
    private lateinit var topView: ViewGroup
    private var fullScreenTopBar: ViewGroup? = null
    private lateinit var toolbarTopView: View
    private var statusBarSpace: View? = null

    private lateinit var title: TextView
    private lateinit var checkButton: ImageView
    private lateinit var playButton: AppCompatImageView
    private lateinit var backButton: ImageView
    /**
     * Zero or less turns the video-length filter in updateCheckButton off. The value comes from
     * the arguments and can later be replaced by MinVideoDurationEvent.
     */
    private var minVideoDuration: Long = 0
    /**
     * A value of 1 means single-pick mode and -1 means no limit. newInstance sets it as a field,
     * not in the arguments, so onSaveInstanceState stores it and restoreState reads it back.
     */
    private var maxSelectCount = 0
    private var fullScreen = false
    /**
     * Mirrors albumListLiveData, but onClick also edits it directly so the check state and title
     * change at once, without waiting for the LiveData round trip.
     */
    private val selectedItems = ArrayList<MediaItem>()
    /**
     * Turned off after a state restore; isTransitionEnabled returns it, so a recreated fragment
     * skips the transition.
     */
    private var selectEnabled = true

    /**
     * Replaces the list in place, not by reference. refreshIds runs before notifyDataSetChanged so
     * the adapter rebinds against ids for the new list. A null or empty list closes the whole
     * activity.
     */
    private fun onItemsLoaded(items: List<MediaItem>?) {
        if (!items.isNullOrEmpty()) {
            this.items.clear()
            this.items.addAll(items)
            pagerAdapter.refreshIds()
            pagerAdapter.notifyDataSetChanged()
        } else {
            // 数据源为空时直接关闭预览界面
            activity?.finish()
        }
    }

    /**
     * currentIndex is stored even when out of range, but the pager only jumps (without animation)
     * to an index inside the list.
     */
    private fun onCurrentIndexChanged(integer: Int) {
        this.currentIndex = integer
        if (items.isNotEmpty() && currentIndex >= 0 && currentIndex < items.size) {
            viewPager.setCurrentItem(currentIndex, false)
        }
    }

    /**
     * Called only in multi-pick mode, because setupViews observes albumListLiveData only then.
     */
    private fun onSelectedItemsChanged(items: List<MediaItem>) {
        selectedItems.clear()
        selectedItems.addAll(items)
        updateCheckButton()
        updateTitle()
    }

    override fun observeData() {
        GalleryLiveData.run {
            resultListLiveData.observe(viewLifecycleOwner, Observer { items: List<MediaItem>? -> onItemsLoaded(items) })
            progressLiveData.observe(
                viewLifecycleOwner,
                Observer { integer: Int -> onCurrentIndexChanged(integer) })
        }
    }

    companion object {
        /**
         * Example: newInstance() gives a limit of 9; newInstance(1) gives single-pick mode with
         * the check icon.
         */
        fun newInstance(maxSelectCount: Int = 9, bundle: Bundle? = null): SelectDetailFragment {
            return SelectDetailFragment().also {
                it.maxSelectCount = maxSelectCount
                it.arguments = bundle
            }
        }
    }

    /**
     * The play button's selected state stands for "playing". Selected pauses the video; unselected
     * calls resetVideoState. If there is no current detail fragment, nothing changes.
     */
    private fun onPlayClicked(view: View) {
        getCurrentDetailFragment()?.run {
            val isSelected = view.isSelected
            if (isSelected) {
                pauseVideo()
            } else {
                resetVideoState()
            }
            view.isSelected = !isSelected
        }
    }

    /**
     * Brings back the top bar hidden by onDismissStarted; in darkMode both calls leave the views
     * alone.
     */
    override fun onDismissCancelled() {
        if (!darkMode) {
            topBar.visibility = View.VISIBLE
            playButton.visibility = if (getCurrentItem2() is VideoItem) View.VISIBLE else View.GONE
        }
    }

    /**
     * Clears the play button's selected state for each newly shown video, so it starts as "not
     * playing".
     */
    override fun onCurrentItemChanged(item: MediaItem?) {
        updateCheckButton()
        item?.let {
            val isVideo = it is VideoItem
            updatePlayButton(isVideo)
            if (isVideo) {
                playButton.isSelected = false
            }
        }
    }

    override fun onDismissStarted() {
        if (!darkMode) {
            topBar.visibility = View.GONE
            playButton.visibility = View.GONE
        }
    }

    /**
     * This and onPlayStopped keep the button state in step with playback that was started or
     * stopped somewhere other than onPlayClicked.
     */
    override fun onPlayStarted() {
        super.onPlayStarted()
        playButton.isSelected = true
    }

    override fun onPlayStopped() {
        super.onPlayStopped()
        playButton.isSelected = false
    }

    /**
     * 更新播放按钮显隐，暗色模式下不展示播放按钮。
     */
    private fun updatePlayButton(isVideo: Boolean) {
        if (isVideo && !darkMode) {
            playButton.visibility = View.VISIBLE
        } else {
            playButton.visibility = View.GONE
        }
    }


    /**
     * The top bar also sends clicks here, but its id matches no branch, so those clicks do
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            GallerySimpleViewIds.selectDetailBack -> {
                activity?.onBackPressed() // 交给当前 Activity 处理返回
            }

            GallerySimpleViewIds.selectDetailCheck -> {
                // 单选模式
                if (maxSelectCount == 1) {
                    // 发布选中事件（类型 0 为选中）后关闭界面
                    getCurrentItem2()?.let { EventBus.getDefault().post(SelectionChangedEvent(0, it)) }
                    activity?.finish()
                } else {
                    val item = getCurrentItem2() ?: return
                    if (isCurrentItemSelected()) {
                        // 取消选中：更新内部列表并发布事件（类型 1 为取消选中）
                        selectedItems.remove(item)
                        EventBus.getDefault().post(SelectionChangedEvent(1, item))
                    } else {
                        // 尝试选中：检查最大数量限制，-1 表示不限数量
                        if (selectedItems.size >= maxSelectCount && maxSelectCount != -1) {
                            context?.let { ToastHelper.showMaxSelectToast(it, maxSelectCount) }
                        } else {
                            // 更新内部列表并发布事件
                            selectedItems.add(item)
                            EventBus.getDefault().post(SelectionChangedEvent(0, item))
                        }
                    }
                    // 立即更新 UI 以反映选择状态
                    updateCheckButton()
                    updateTitle()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key is the class's simple name followed by "key-max-select-count". currentIndex is
        // pushed into progressLiveData so that, after recreation, onCurrentIndexChanged moves the
        // pager back to it.
        outState.putInt(SelectDetailFragment::class.java.simpleName + "key-max-select-count", maxSelectCount)
        GalleryLiveData.progressLiveData.value = currentIndex
    }

    /**
     * Returns false when there is no current item.
     */
    private fun isCurrentItemSelected(): Boolean {
        return getCurrentItem2()?.let {
            selectedItems.contains(it)
        } == true
    }

    /**
     * The button is hidden only when minVideoDuration is above 0, the item is not a non-GIF image,
     * it is not a long-enough video, and it is not already picked. With a 5000 ms minimum, a 3000
     * ms video or a GIF is hidden, while a JPEG or an 8000 ms video stays visible. The selected
     * state is set even when there is no current item.
     */
    private fun updateCheckButton() {
        val currentSelected = isCurrentItemSelected()
        getCurrentItem2()?.let { item ->
            var enable = true
            // 设置了最短视频时长时，GIF、非图片以及时长不足的视频不可选（已选中的除外）
            if (minVideoDuration > 0 && (item !is ImageItem || TextUtils.equals(item.mimeType, "image/gif"))
                && (item !is VideoItem || item.duration < minVideoDuration)
            ) {
                if (!currentSelected) {
                    enable = false
                }
            }
            checkButton.visibility = if (enable) View.VISIBLE else View.GONE
        }
        checkButton.isSelected = currentSelected
    }

    private fun updateTitle() {
        // The count is passed as a string argument to the title format.
        title.text = getString(ResourceStrings.selectedCountTitle, selectedItems.size.toString())
    }

    /**
     * A saved bundle restores the limit and also turns selectEnabled off.
     */
    private fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.also {
            maxSelectCount = it.getInt(SelectDetailFragment::class.java.simpleName + "key-max-select-count")
            selectEnabled = false
        }
    }

    /**
     * Reads maxSelectCount and fullScreen, so it depends on onCreate having run first.
     * fullScreenTopBar must be found before addStatusBarPadding, which reads it.
     */
    override fun setupViews(view: View) {
        backButton = view.findViewById(GallerySimpleViewIds.selectDetailBack)
        backButton.setOnClickListener(this)
        topBar = view.findViewById(GallerySimpleViewIds.selectDetailToolbar)
        topBar.setOnClickListener(this)
        checkButton = view.findViewById(GallerySimpleViewIds.selectDetailCheck)
        checkButton.setOnClickListener(this)
        // In single-pick mode the check button uses a different icon, and selectedItems stays
        // empty, so the button always shows as unselected.
        if (maxSelectCount == 1) {
            checkButton.setImageResource(GallerySimpleDrawableIds.checkIcon)
        }
        title = view.findViewById(GallerySimpleViewIds.selectDetailTitle)
        if (maxSelectCount != 1) {
            GalleryLiveData.albumListLiveData.observe(
                viewLifecycleOwner,
                Observer { items: List<MediaItem> ->
                    onSelectedItemsChanged(
                        items
                    )
                })
        }
        playButton = view.findViewById(GallerySimpleViewIds.detailPlayBtn)
        playButton.setOnClickListener {
            onPlayClicked(it)
        }
        if (viewPager.context.isImmersiveMode()) {
            viewPager.fitsSystemWindows = true
            view.findViewById<ViewGroup>(GallerySimpleViewIds.detailContent).fitsSystemWindows = true
        }
        if (fullScreen) {
            fullScreenTopBar = view.findViewById(GallerySimpleViewIds.detailTopBar)
        }
        addStatusBarPadding(view)
        topView = view.findViewById(GallerySimpleViewIds.detailTopView)
        toolbarTopView = view.findViewById(GallerySimpleViewIds.toolbarTopView)
        // Makes the toolbar's top spacer exactly as tall as the status bar.
        val statusBarHeight = UiUtils.getStatusBarHeight(toolbarTopView.context)
        val layoutParams = toolbarTopView.layoutParams
        layoutParams.height = statusBarHeight
        toolbarTopView.layoutParams = layoutParams
    }

    /**
     * Only in fullScreen mode: moves the top bar down by the status bar height (only if it sits in
     * a ConstraintLayout), then adds a spacer of that height, filled with the status bar color, as
     * the root's last child. If the root is not a ViewGroup, the spacer is kept but not attached.
     */
    private fun addStatusBarPadding(view: View) {
        if (fullScreen) {
            val context = view.context
            val statusBarHeight = UiUtils.getStatusBarHeight(context)
            val params = fullScreenTopBar?.layoutParams
            if (params is ConstraintLayout.LayoutParams) {
                params.topMargin = statusBarHeight
            }
            fullScreenTopBar?.layoutParams = params
            fullScreenTopBar?.fitsSystemWindows = false
            val space = View(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight
                )
                setBackgroundColor(UiUtils.getColorAttr(context, GallerySimpleAttrIds.statusBarColor))
            }
            (view as? ViewGroup)?.addView(space)
            statusBarSpace = space
        }
    }

    override fun updateBackground(isFullScreen: Boolean) {
        super.updateBackground(isFullScreen)

        // 全屏模式下不显示视频播放按钮
        getCurrentItem2()?.let {
            if (it is VideoItem) {
                // For a video, visibility follows the fullScreen argument and darkMode, not
                // isFullScreen. A non-video item leaves the button as it is.
                playButton.visibility = if (!fullScreen && !darkMode) View.VISIBLE else View.GONE
            }
        }
        // 全屏模式下随 isFullScreen 同步隐藏或显现顶部栏
        if (fullScreen) {
            fullScreenTopBar?.visibility = if (isFullScreen) View.GONE else View.VISIBLE
        }
    }


    /**
     * restoreState and the arguments set separate fields, so their order does not matter here.
     * Registering here pairs with the unregister in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoreState(savedInstanceState)
        arguments?.run {
            fullScreen = getBoolean("key-full-screen")
            minVideoDuration = getLong("args-min-video-duration")
        }
        EventBusHelper.register(this)
    }

    override fun getLayoutId2(): Int = GallerySimpleLayoutIds.selectDetailLayout

    override fun getPrimaryView(): ViewGroup = topView

    override fun isDismissSupported(): Boolean = true

    override fun isTransitionEnabled(): Boolean {
        return selectEnabled
    }

    override fun isPlayable(): Boolean {
        return true
    }

    /**
     * Runs on the main thread. A new minimum takes effect the next time updateCheckButton runs,
     * not at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectMinVideoDurationChanged(event: MinVideoDurationEvent) {
        minVideoDuration = event.duration
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }
}
