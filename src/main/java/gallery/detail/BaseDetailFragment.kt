/*
 * Hosts a full-screen ViewPager2 of media detail pages and keeps its selection, background, banner
 * ad, shared-element transition and swipe-to-dismiss state in step with the gallery data. Live
 * data delivers the media list and a position. observeMediaList replaces the shared item list, and
 * selectPage records the current index and the pending item. The pager adapter passes
 * pagerCallback and dismissListener to each page fragment, and those pages call back into the
 * overridable hooks declared here. The activity's enter transition is postponed in onCreate and
 * resumed only when the page for the opening item reports that its media has changed. Otherwise
 * the controls are faded in directly.
 */
package gallery.detail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.Transition
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.app.SharedElementCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2

import app.util.ApplicationResolver
import app.gallery.listener.MediaActionCallback
import app.gallery.listener.SimpleTransitionListener
import app.recycler.animation.DetailTransition
import app.gallery.util.DisplayUtils
import app.util.UiUtils

import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.ext.animateAlpha
import com.fenvaro.photos.gallery.simple.ext.isAdFree
import com.fenvaro.photos.gallery.simple.ext.setFullScreen
import com.fenvaro.photos.gallery.simple.ext.updateSystemUi
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout
import com.fenvaro.promotion.ads.helper.AdsHelper

import java.util.Collections

import kotlin.math.abs

abstract class BaseDetailFragment : Fragment() {
    /**
     * The shared-element transitions and overlap flags are set in the constructor, so they are
     * already in place before the fragment transaction runs.
     */
    init {
        sharedElementEnterTransition = DetailTransition()
        sharedElementReturnTransition = DetailTransition()
        allowEnterTransitionOverlap = true
        allowReturnTransitionOverlap = true
    }

    /**
     * Each page receives this object through the adapter. Every method maps a page event onto a
     * hook or a field of this fragment.
     */
    protected val pagerCallback: MediaActionCallback = object : MediaActionCallback {
        override fun onMediaChanged(mediaItem: MediaItem) {
            // Only the item the screen was opened with may end the postponed transition. Events
            // from other pages are ignored.
            if (argItem?.mediaId != mediaItem.mediaId) return
            // After a restore, with transitions off, or (Android 8+) when the screen was opened
            // without an activity transition, no shared-element end will fade the controls in, so
            // it is done here directly.
            val transitionComing = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                    activity?.isActivityTransitionRunning == true
            if (isTransitionEnabled() && !restored && transitionComing) {
                // This resumes the postponement started in onCreate. The shared-element end
                // listener then fades the controls in.
                activity?.supportStartPostponedEnterTransition()
            } else {
                fadeInControls()
                getCurrentDetailFragment()?.updateImageLayout()
            }
        }

        // While media is playing, this only pauses it. Otherwise it flips darkMode and applies it
        // to full-screen mode and the background together.
        override fun onLoadStart() {
            if (isPlaying()) {
                pausePlayback()
            } else {
                darkMode = !darkMode
                setFullScreen(darkMode)
                updateBackground(darkMode)
            }
        }

        override fun onLoadEnd() {
            onPlayPaused()
            audioManager?.abandonAudioFocus(null)
        }

        override fun isLoading(): Boolean {
            return isPlaying()
        }

        // Audio focus is requested with a null listener, so focus changes are not reported back.
        override fun onShowEmpty() {
            onPlayStarted()
            audioManager?.run {
                requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            }
        }

        override fun onHideEmpty() {
            // If the screen is dark and nothing is playing, onLoadStart flips darkMode back off
            // before playback is marked stopped.
            if (darkMode && !isPlaying()) {
                onLoadStart()
            }
            onPlayStopped()
            audioManager?.abandonAudioFocus(null)
        }

        override fun isEmptyState(): Boolean {
            return isPlayable()
        }

        override fun onClear() {
            onDetailShown()
        }

        override fun onItemsMoved(oldPosition: Int, newPosition: Int) {
            onItemMoved(oldPosition, newPosition)
        }

        override fun onRangeChanged(position: Long, duration: Long) {
            onPlayProgress(position, duration)
        }

        override fun getCurrentPosition(): Int {
            // pageMode is read from DisplayUtils in onAttach and is 1 until then.
            return pageMode
        }

        override fun isSelecting(): Boolean {
            return darkMode
        }
    }

    /**
     * This is the same list instance the adapter reads. Any in-place change must be followed by
     * refreshIds and a notify call.
     */
    protected val items = ArrayList<MediaItem>()
    /**
     * Read from the "args-items" argument in onCreate. Used only to recognise the opening item.
     */
    protected var argItem: MediaItem? = null
    protected var currentIndex = 0
    /**
     * The item the pager should stay on when the list is replaced. It is also restored from saved
     * state.
     */
    protected var pendingItem: MediaItem? = null
    protected var audioManager: AudioManager? = null
    protected var darkMode = false
    protected var dismissing = false
    /**
     * Set when the fragment was recreated from saved state. It forces the direct fade-in path in
     * onMediaChanged.
     */
    private var restored = false
    protected lateinit var viewPager: ViewPager2
    protected lateinit var pagerAdapter: DetailPagerAdapter
    protected lateinit var bannerAdLayout: FrameLayout
    private lateinit var mainView: View

    /**
     * All posted retries are removed in onDestroyView.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val dismissListener = object : DismissFrameLayout.DismissListener {
        override fun onSettle(translation: Float) {
            dismissing = true

            viewPager.isUserInputEnabled = false
            // Background alpha falls as the drag grows. For example, a translation of 0.4 gives
            // 255 - 102 = 153.
            val alpha = 255 - (kotlin.math.abs(translation) * 255).toInt()
            val c = if (darkMode) Color.BLACK else UiUtils.getColorAttr(viewPager.context, R.attr.dismissBackgroundColor)
            mainView.setBackgroundColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)))
            // The pager is made transparent so that the fading mainView background shows through
            // it.
            viewPager.setBackgroundColor(Color.TRANSPARENT)
            bannerAdLayout.visibility = View.GONE
            if (isDismissSupported()) onDismissStarted()
        }

        // Restores pager input, both backgrounds and the banner to their state before the drag.
        override fun onCancel() {
            dismissing = false

            viewPager.isUserInputEnabled = true
            val c = if (darkMode) Color.BLACK else UiUtils.getColorAttr(viewPager.context, R.attr.dismissBackgroundColor)
            mainView.setBackgroundColor(c)
            val a = if (darkMode) Color.BLACK else UiUtils.getColorAttr(viewPager.context, R.attr.detailBackgroundColor)
            viewPager.setBackgroundColor(a)
            // The banner is shown only when the user is not ad-free and the screen is not dark,
            // which matches updateBackground.
            bannerAdLayout.visibility =
                if (!bannerAdLayout.context.isAdFree() && !darkMode) View.VISIBLE else View.GONE
            if (isDismissSupported()) onDismissCancelled()
        }

        override fun onDismiss() {
            dismissing = false
            // The finishing transition uses the shared element chosen in
            // setupSharedElementCallback.
            activity?.finishAfterTransition()
        }

        override fun canDismiss(): Boolean {
            return isDismissSupported()
        }

        override fun canStartDrag(): Boolean {
            return isSwipeDismissEnabled()
        }

        override fun onDragStart() {
            onDismissGestureStarted()
        }

        override fun onDrag(translation: Float) {
            onDismissDrag(translation)
        }

        override fun getDragScale(): Float {
            return getDismissThreshold()
        }

        override fun canContinueDrag(): Boolean {
            return canDismissOnRelease()
        }
    }

    // Retries until the fragment of the current page is attached
    private fun retryLoadCurrentDetail() {
        // This polls every 100 ms until the page's fragment is resumed. The loop ends at
        // onDestroyView, which clears the handler.
        val detail = getCurrentDetailFragment()
        if (detail == null) {
            handler.postDelayed({ retryLoadCurrentDetail() }, 100)
        } else {
            detail.refreshDisplay()
        }
    }

    /**
     * Called from onViewCreated after the adapter is set, so both observers can use viewPager and
     * pagerAdapter.
     */
    open fun observeData() {
        GalleryLiveData.apply {
            mediaListLiveData.observe(viewLifecycleOwner) { observeMediaList(it) }
            countLiveData.observe(viewLifecycleOwner) { observeCount(it) }
        }
    }

    /**
     * An empty or null list closes the activity. Otherwise the list is swapped in, the pager is
     * kept on the pending item, and the current page is reselected if its item changed.
     */
    private fun observeMediaList(list: List<MediaItem>?) {
        if (list.isNullOrEmpty()) {
            activity?.finish()
            return
        }

        // Captured before the list is replaced, so it can be compared with the item at the same
        // index afterwards.
        val orgItem = getCurrentItem2()

        this.items.clear()
        this.items.addAll(list)
        // Ids must be refreshed before any notify call, so that containsItem matches the new list.
        pagerAdapter.refreshIds()

        val orgPos = currentIndex

        // Keep the pager on the pending item after the list changed
        if (pendingItem != null) {
            // binarySearch needs list sorted by MediaItem.comparator(). A negative result
            // means not found, and the index is kept.
            val posInList = Collections.binarySearch(list, pendingItem, MediaItem.comparator())

            // setCurrentItem fires onPageSelected, and that calls selectPage for the new index.
            // For example, if the pending item moves from index 3 to 5, currentIndex becomes 5.
            if (posInList >= 0 && posInList != currentIndex) {
                currentIndex = posInList
                pagerAdapter.notifyDataSetChanged()
                viewPager.setCurrentItem(currentIndex, false)
            }
        }

        // Runs only when the index did not move above. A moved index was already handled through
        // onPageSelected.
        if (abs(orgPos - currentIndex) == 0) {
            pagerAdapter.notifyDataSetChanged()
            val newItem = getCurrentItem2()

            // The same item at the same index only needs the pager position checked. A different
            // item, such as the next one after a deletion, is reselected so that pendingItem and
            // the subclass are updated.
            if (orgItem == null || orgItem.isSameAs(newItem)) {
                if (viewPager.getCurrentItem() != currentIndex) {
                    viewPager.setCurrentItem(currentIndex, false)
                }
            } else {
                selectPage(currentIndex)
            }
        }
    }

    private fun observeCount(value: Int) {
        // The value is stored even when it is out of range. The pager is moved only when it fits
        // the current list.
        currentIndex = value
        if (items.isEmpty() || currentIndex < 0 || currentIndex >= items.size) return
        viewPager.setCurrentItem(currentIndex, false)
    }

    /**
     * Called for every page selection. It stores the new pending item, refreshes the page's
     * display once its fragment is ready, and notifies the subclass.
     */
    fun selectPage(position: Int) {
        currentIndex = position
        pendingItem = getCurrentItem2()

        retryLoadCurrentDetail()

        onCurrentItemChanged(pendingItem)
    }

    abstract fun setupViews(view: View)

    /**
     * visible=true means dark mode: black background, with the banner, the overlay and the primary
     * view hidden. The ad-free check afterwards overrides the banner.
     */
    open fun updateBackground(visible: Boolean) {
        val c = if (visible) Color.BLACK else UiUtils.getColorAttr(viewPager.context, R.attr.detailBackgroundColor)
        view?.setBackgroundColor(c)
        viewPager.setBackgroundColor(c)
        bannerAdLayout.visibility = if (!visible) View.VISIBLE else View.GONE
        getOverlayContainer()?.visibility = if (!visible) View.VISIBLE else View.GONE
        getPrimaryView().visibility = if (visible) View.GONE else View.VISIBLE
        if (bannerAdLayout.context.isAdFree()) {
            bannerAdLayout.visibility = View.GONE
        }
    }

    abstract fun getPrimaryView(): ViewGroup
    open fun getOverlayContainer(): ViewGroup? = null

    open fun onDetailShown() {}
    abstract fun onCurrentItemChanged(item: MediaItem?)

    open fun isTransitionEnabled(): Boolean = true

    open fun isSwipeDismissEnabled(): Boolean = false

    open fun onDismissGestureStarted() {}

    open fun onDismissDrag(translation: Float) {}

    open fun getDismissThreshold(): Float = 0f

    abstract fun isDismissSupported(): Boolean

    open fun canDismissOnRelease(): Boolean = false

    open fun onDismissStarted() {}
    open fun onDismissCancelled() {}

    /**
     * Does nothing when transitions are disabled, because onViewCreated then leaves the controls
     * at full alpha.
     */
    fun fadeInControls() {
        if (isTransitionEnabled()) {
            getPrimaryView().animateAlpha(0f, 1f)
            getOverlayContainer()?.animateAlpha(0f, 1f)
        }
    }

    open fun onPlayStarted() {}
    open fun onPlayStopped() {}
    open fun onPlayPaused() {}
    open fun onPlayProgress(position: Long, duration: Long) {}
    open fun isPlaying(): Boolean = false
    open fun isPlayable(): Boolean = false
    open fun pausePlayback() {}
    open fun getLayoutId2(): Int = R.layout.fragment_detail

    /**
     * Postpones the activity's enter transition, registers a fade-in for its end, and restores the
     * index and pending item on recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { argItem = it.getParcelable("args-items") }

        val host = activity
        host?.supportPostponeEnterTransition()

        host?.window?.sharedElementEnterTransition?.addListener(object : SimpleTransitionListener() {
            override fun onTransitionEnd(transition: Transition) {
                getCurrentDetailFragment()?.updateImageLayout()
                fadeInControls()
            }
        })

        restored = savedInstanceState != null

        if (savedInstanceState != null) {
            val className = javaClass.simpleName
            // Keys are prefixed with the runtime class's simple name, so each subclass saves under
            // its own keys.
            currentIndex = savedInstanceState.getInt(className + "key-detail-index")
            pendingItem = savedInstanceState.getParcelable(className + "key-detail-item")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mainView = inflater.inflate(getLayoutId2(), container, false)
        viewPager = mainView.findViewById(R.id.detail_pager)
        return mainView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears any pending retryLoadCurrentDetail callbacks so that they do not run after the
        // view is gone.
        handler.removeCallbacksAndMessages(null)
        // Releases the banner ad held by the layout
        context?.let { context ->
            ApplicationResolver.getApplication(context)?.let { application ->
                AdsHelper.getInstance(application).releaseBannerAd(bannerAdLayout)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bannerAdLayout = view.findViewById(R.id.detail_banner_ad_layout)
        ApplicationResolver.getApplication(view.context)?.let { application ->
            AdsHelper.getInstance(application).loadBannerAd(view.context, bannerAdLayout)
        }
        // The banner is loaded in every case but shown only for users who are not ad-free.
        bannerAdLayout.visibility = if (!view.context.isAdFree()) View.VISIBLE else View.GONE

        // Initialize adapter
        pagerAdapter = DetailPagerAdapter(
            childFragmentManager,
            viewLifecycleOwner.lifecycle,
            items,
            pagerCallback,
            dismissListener
        )
        viewPager.apply {
            adapter = pagerAdapter
            // One page on each side stays created, so the fragments next to the current page are
            // kept alive.
            offscreenPageLimit = 1

            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    selectPage(position)
                }
            })

            // setupViews runs after the adapter is attached, so subclasses can rely on a ready
            // pager.
            setupViews(view)
            observeData()
        }

        // With transitions enabled, the controls start hidden and are faded in once the transition
        // ends or onMediaChanged fires.
        if (isTransitionEnabled()) {
            getPrimaryView().alpha = 0f
            getOverlayContainer()?.alpha = 0f
            activity?.window?.statusBarColor = Color.TRANSPARENT
            setupSharedElementCallback()
        } else {
            getPrimaryView().alpha = 1f
            getOverlayContainer()?.alpha = 1f
        }
    }

    private fun setupSharedElementCallback() {
        activity?.setEnterSharedElementCallback(object : SharedElementCallback() {
            override fun onMapSharedElements(names: MutableList<String>, sharedElements: MutableMap<String, View>) {
                // With no valid current item, nothing is shared, so the return transition has no
                // shared element.
                if (items.isEmpty() || currentIndex >= items.size) {
                    sharedElements.clear()
                    names.clear()
                    return
                }

                // Pages are found by a view tagged with mediaId. If no tagged image view with a
                // transition name exists, the default mapping is left unchanged.
                val view = viewPager.findViewWithTag<View>(items[currentIndex].mediaId)
                val imageView: ImageView? = view?.findViewById(R.id.detail_image)
                if (imageView?.transitionName != null) {
                    sharedElements.clear()
                    names.clear()

                    names += imageView.transitionName
                    sharedElements[imageView.transitionName] = imageView
                }
            }
        })
    }

    open fun onItemMoved(oldPosition: Int, newPosition: Int) {}

    /**
     * Saves the index and, when the index is in range, the item itself. A restore then lets
     * observeMediaList find the item even if its index has changed.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val className = javaClass.simpleName
        outState.putInt(className + "key-detail-index", currentIndex)
        getCurrentItem2()?.also { outState.putParcelable(className + "key-detail-item", it) }
    }


    /**
     * Returns null when currentIndex is outside the list, for example while the list is empty.
     */
    fun getCurrentItem2(): MediaItem? {
        if (currentIndex in 0 until items.size) {
            return items[currentIndex]
        }
        return null
    }

    /**
     * Returns the page fragment for currentIndex only if this fragment is added and the page
     * fragment is resumed, otherwise null.
     */
    fun getCurrentDetailFragment(): DetailItemFragment? {
        if (!isAdded || isDetached) return null
        val fragmentManager: FragmentManager = childFragmentManager
        val fragment =
            fragmentManager.findFragmentByTag("f" + pagerAdapter.getItemId(currentIndex)) ?: return null
        return if (fragment is DetailItemFragment && !fragment.isDetached && fragment.isResumed) {
            fragment
        } else {
            null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After returning from another activity, the system UI state is applied again.
        updateSystemUi(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The audio manager is cached for the audio-focus calls in pagerCallback.
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        pageMode = DisplayUtils.getPageMode(context)
    }

    private var pageMode = 1

}
