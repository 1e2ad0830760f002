/*
 * Shows one gallery item, an image or a video, inside a swipe-to-dismiss frame and reports its
 * state to a pager callback given at creation. onCreate reads the item from the arguments,
 * onCreateView binds the views for its type, and onViewCreated loads a Glide preview into the
 * plain image view while the tiled image view or the video view loads the full media. The inner
 * dismiss listener forwards every drag event to the outer listener, then hides or restores the
 * media views and video playback around the drag. Flags such as pendingPlay, pausedByActivity and
 * startOnPrepare carry playback intent across drags, activity pauses and the asynchronous prepare
 * step. Delayed posts start the video or show the image after the views have settled.
 */
package gallery.detail

import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import android.graphics.drawable.Animatable
import event.DetailPausedEvent
import event.DetailRestartedEvent
import app.gallery.listener.MediaActionCallback
import app.util.EventBusHelper
import listener.ProgressListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.signature.ObjectKey
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout.DismissListener
import com.fenvaro.photos.gallery.simple.widget.scaleview.Source
import com.fenvaro.photos.gallery.simple.widget.scaleview.SubsamplingScaleImageView
import com.fenvaro.photos.gallery.simple.widget.scaleview.SubsamplingScaleImageView.OnDoubleTapClickListener
import com.fenvaro.photos.gallery.simple.widget.scaleview.SubsamplingScaleImageView.OnImageEventListener
import com.fenvaro.photos.gallery.simple.widget.video.GalleryVideoView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * For video items scaleImageView is never assigned, so every use of it is guarded by an ImageItem
 * check. For image items videoView stays null, so the video paths do nothing.
 */
class DetailItemFragment : Fragment(), View.OnClickListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener,
    GalleryVideoView.OnLayoutChangedListener {
    /**
     * Read from the arguments in onCreate. Its runtime type picks the branch every other method
     * takes, and when it is null only the plain image view is bound.
     */
    private var mediaItem: MediaItem? = null

    /**
     * Set only by newInstance and not stored in the arguments, so an instance created any other
     * way keeps it null and every call through it does nothing.
     */
    private var pagerCallback: MediaActionCallback? = null

    /**
     * When this is null, the forwarding callback's canDismiss, canStartDrag and canContinueDrag
     * return false and getDragScale returns 0.
     */
    private var dismissListener: DismissListener? = null

    /**
     * Assigned in bindViews only for an ImageItem.
     */
    private lateinit var scaleImageView: SubsamplingScaleImageView

    /**
     * Non-null only for a VideoItem whose view has been bound.
     */
    private var videoView: GalleryVideoView? = null

    /**
     * Bound for every item type. It holds the Glide preview, and it is also the fallback when the
     * tiled view fails.
     */
    private lateinit var imageView: ImageView

    private lateinit var dismissFrameLayout: DismissFrameLayout

    /**
     * Set when a drag stops a playing video or when a delayed start arrives mid-drag. onCancel
     * consumes it to start playback again.
     */
    private var pendingPlay = false

    /**
     * Set only when onActivityPause actually stopped a playing video, so onActivityRestart
     * restarts only that video. prepareVideo clears it.
     */
    private var pausedByActivity = false

    /**
     * One-shot flag. prepareVideo sets it, and the next onPrepared clears it and schedules the
     * delayed start, so a later prepare does not start playback again.
     */
    private var startOnPrepare = false

    private var completed = false

    /**
     * True from the first onDrag until onCancel. While it is set, startVideoAfterDelay only
     * records pendingPlay.
     */
    private var dragging = false

    /**
     * Set by the tiled view's error callback. It decides whether the tiled view or the plain image
     * view shows the image.
     */
    private var loadFailed = false

    /**
     * Lets onInfo hand the preview hiding to the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Installed on the root DismissFrameLayout in onViewCreated.
     */
    private val dismissCallback = object : DismissListener {
        override fun onSettle(percent: Float) {
            dismissListener?.onSettle(percent)
        }

        override fun canDismiss(): Boolean = dismissListener?.canDismiss() == true

        override fun onDismiss() {
            dismissListener?.onDismiss()
        }

        override fun onDrag(dy: Float) {
            dismissListener?.onDrag(dy)
            dragging = true
            // The preview replaces the media view for the whole drag, so the moving frame shows a
            // still picture.
            imageView.visibility = View.VISIBLE

            val media = mediaItem
            if (media is ImageItem) {
                scaleImageView.visibility = View.GONE
            } else if (media is VideoItem) {
                videoView?.visibility = View.GONE
                // Pause a playing video while dragging; it resumes if the drag is cancelled
                videoView?.takeIf { it.canPause }?.let { view ->
                    view.stop()
                    pendingPlay = true
                    pagerCallback?.onLoadEnd()
                }
            }
        }

        // Together with getDragScale, this toggles zoom and quick-scale on the tiled view around
        // the outer listener's drag handling.
        override fun onDragStart() {
            dismissListener?.onDragStart()
            if (mediaItem is ImageItem) {
                scaleImageView.setZoomEnabled(true)
                scaleImageView.setQuickScaleEnabled(true)
            }
        }

        override fun getDragScale(): Float {
            if (mediaItem is ImageItem) {
                scaleImageView.setZoomEnabled(false)
                scaleImageView.setQuickScaleEnabled(false)
            }
            return dismissListener?.getDragScale() ?: 0f
        }

        // Example: the outer listener allows the drag but the image is zoomed in, so the result is
        // false and the drag does not continue.
        override fun canContinueDrag(): Boolean {
            var canContinue = dismissListener?.canContinueDrag() == true
            if (canContinue && mediaItem is ImageItem) {
                canContinue = !scaleImageView.isZoomedIn()
            }
            return canContinue
        }

        override fun onCancel() {
            dismissListener?.onCancel()
            dragging = false

            // An image that failed to load keeps the preview visible. A video restarts only if the
            // drag had stopped it.
            when {
                mediaItem is ImageItem && !loadFailed -> {
                    scaleImageView.visibility = View.VISIBLE
                    imageView.visibility = View.GONE
                }

                mediaItem is VideoItem && pendingPlay -> {
                    pendingPlay = false
                    videoView?.start()
                    setVideoVisible(true)
                    imageView.visibility = View.GONE
                    pagerCallback?.onShowEmpty()
                    imageView.visibility = View.GONE
                }
            }
        }

        override fun canStartDrag(): Boolean = dismissListener?.canStartDrag() == true
    }

    /**
     * For an image, the same uri goes to the tiled view for full decoding. For a video, both views
     * are shown, and the preview stays until onInfo reports the first frame.
     */
    private fun loadPreview(uri: Uri) {
        val media = mediaItem ?: return

        if (media is ImageItem) {
            scaleImageView.setImage(Source.uri(uri))
            return
        }

        if (media is VideoItem) {
            videoView?.visibility = View.VISIBLE
            imageView.visibility = View.VISIBLE
        }
    }

    private fun hideImage() {
        imageView.visibility = View.GONE
    }

    /**
     * Only loads the video here. Playback waits for onPrepared, and the preview stays visible
     * until the first frame is rendered.
     */
    private fun prepareVideo() {
        pausedByActivity = false
        mediaItem?.getMediaUri()?.let { uri ->
            startOnPrepare = true
            imageView.visibility = View.VISIBLE
            videoView?.setVideoUri(uri, pagerCallback?.isLoading() == true)
        }
    }

    /**
     * Runs 1000 ms after prepare. By then the fragment may no longer be resumed, and in that case
     * nothing happens.
     */
    private fun startVideoAfterDelay() {
        if (!isResumed) {
            return
        }

        if (dragging) {
            pendingPlay = true
        } else {
            videoView?.start()
            setVideoVisible(true)
        }
        // Called whether the video started now or was deferred to pendingPlay.
        pagerCallback?.onShowEmpty()
    }

    /**
     * Runs 500 ms after refreshDisplay or updateImageLayout. With a successful load it only
     * reveals the tiled view.
     */
    private fun startImageAnimation() {
        if (!loadFailed) {
            scaleImageView.visibility = View.VISIBLE
            return
        }

        // The tiled view could not decode the image, so fall back to the plain image view
        scaleImageView.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        // Only an Animatable drawable is started, and only then is its intrinsic size reported to
        // the pager.
        imageView.drawable?.takeIf { it is Animatable }?.let { drawable ->
            (drawable as Animatable).start()
            imageView.requestLayout()
            pagerCallback?.onItemsMoved(drawable.intrinsicWidth, drawable.intrinsicHeight)
        }
    }

    /**
     * Called from every onResume, and only for video items.
     */
    private fun setVideoListeners() {
        videoView?.setOnClickListener(this)
        videoView?.setOnPreparedListener(this)
        videoView?.setOnCompletionListener(this)
        videoView?.setOnInfoListener(this)
        videoView?.setOnProgressListener(object : ProgressListener {
            override fun onProgressChanged(current: Int, duration: Int) {
                // Progress values are widened from Int to Long for the pager callback.
                pagerCallback?.onRangeChanged(current.toLong(), duration.toLong())
            }
        })
        videoView?.mLayoutChangedListener = this
    }

    /**
     * The delayed target of restartVideoAfterDelay. It starts playback and shows the video in
     * place of the preview.
     */
    private fun resetVideo() {
        videoView?.start()
        setVideoVisible(true)
        imageView.visibility = View.GONE
        pagerCallback?.onShowEmpty()
    }

    /**
     * Runs from onCreateView, before onViewCreated, which needs these fields already bound.
     */
    private fun bindViews(view: View) {
        dismissFrameLayout = view.findViewById(R.id.detail_item_layout)

        mediaItem?.let { media ->
            if (media is ImageItem) {
                scaleImageView = view.findViewById(R.id.iv_pager_image)
                scaleImageView.setOrientation(-1)
                scaleImageView.setMinimumTileDpi(160)
                scaleImageView.setMinimumDpi(80)
                scaleImageView.setDoubleTapZoomScale(1.5f)
                scaleImageView.setOnImageEventListener(object : OnImageEventListener {
                    override fun onImageLoadError(e: Exception) {
                        loadFailed = true
                    }

                    // The preview is hidden once the tiled view has its image. Its intrinsic size
                    // is reported only while the fragment is resumed.
                    override fun onImageLoaded() {
                        imageView.visibility = View.GONE
                        if (isResumed) {
                            imageView.drawable?.let { drawable ->
                                pagerCallback?.onItemsMoved(drawable.intrinsicWidth, drawable.intrinsicHeight)
                            }
                        }
                    }
                })
                scaleImageView.setOnDoubleTapClickListener(object : OnDoubleTapClickListener {
                    override fun onDoubleTapClick() {
                        // The check compares against false, so a null callback never triggers
                        // onLoadStart.
                        if (pagerCallback?.isSelecting() == false) {
                            pagerCallback?.onLoadStart()
                        }
                    }
                })
                scaleImageView.setOnClickListener(this)
            } else if (media is VideoItem) {
                videoView = view.findViewById(R.id.detail_video_view)
            }

            imageView = view.findViewById(R.id.iv_image)
            imageView.setOnClickListener(this)
            view.findViewById<View>(R.id.item_click_area).setOnClickListener(this)
            // The tag and transition name both carry mediaId. The transition name must be a
            // String, hence toString.
            view.tag = media.mediaId
            imageView.transitionName = media.mediaId.toString()
        } ?: run {
            // Without an item, only the plain image view and the click area are bound.
            imageView = view.findViewById(R.id.iv_image)
            imageView.setOnClickListener(this)
            view.findViewById<View>(R.id.item_click_area).setOnClickListener(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            mediaItem = args.getParcelable("mediaItem")
        }
    }

    fun refreshDisplay() {
        // A video starts preparation. An image schedules delayed display and reports the preview's
        // size at once.
        when (mediaItem) {
            is VideoItem -> prepareVideo()

            is ImageItem -> {
                showImageWithDelay()
                imageView.drawable?.let { drawable ->
                    pagerCallback?.onItemsMoved(drawable.intrinsicWidth, drawable.intrinsicHeight)
                }
            }
        }
    }

    fun updateImageLayout() {
        if (mediaItem is ImageItem) {
            showImageWithDelay()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail_item, container, false).also { view ->
            bindViews(view)
        }
    }

    /**
     * canPause is used here as the sign that the video is playing, just as in isVideoPlaying.
     */
    fun pauseVideo() {
        if (videoView?.canPause == true) {
            videoView?.stop()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the register call at the end of onViewCreated.
        EventBusHelper.unregister(this)
        if (mediaItem is ImageItem) {
            // Releases the tiled view's decoded data along with the view.
            scaleImageView.recycle()
        }
    }

    fun resetVideoState() {
        // Restarts playback only when the video is not currently pausable.
        if (videoView?.canPause == false) {
            videoView?.start()
            setVideoVisible(true)
            imageView.visibility = View.GONE
            pagerCallback?.onShowEmpty()
        }
    }

    fun seekVideo(progress: Float) {
        imageView.visibility = View.GONE
        videoView?.let { view ->
            view.setVolume(progress)
        }
    }

    fun setVideoLoop(loop: Boolean) {
        // Non-video items ignore the loop setting.
        if (mediaItem is VideoItem) {
            videoView?.setLoop(loop)
        }
    }

    fun setVideoVisible(visible: Boolean) {
        videoView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onPause() {
        super.onPause()
        // Stops playback and shows the preview, so the paused page displays a still frame.
        if (mediaItem is VideoItem) {
            videoView?.stop()
            imageView.visibility = View.VISIBLE
            pagerCallback?.onLoadEnd()
        }
    }

    override fun onResume() {
        super.onResume()
        if (mediaItem is VideoItem) {
            setVideoListeners()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as DismissFrameLayout).setDismissListener(dismissCallback)

        mediaItem?.let { media ->
            media.getMediaUri()?.let { uri ->
                val listener = createGlideListener(media)
                val placeholder = ContextCompat.getDrawable(
                    view.context,
                    R.drawable.ic_detail_placeholder
                )

                // frame(0L) takes the frame at time 0 when the uri is a video. The signature keys
                // the cache entry to mediaId.
                Glide.with(this)
                    .load(uri)
                    .frame(0L)
                    .placeholder(placeholder)
                    .signature(ObjectKey(media.mediaId))
                    .listener(listener)
                    .sizeMultiplier(
                        // Preview scale factor chosen by the pager's current state
                        when (pagerCallback?.getCurrentPosition()) {
                            // Example: a position of 2 loads the preview at full size. A null
                            // callback or any other value falls to 0.8.
                            0 -> 0.5f
                            1 -> 0.8f
                            2 -> 1f
                            else -> 0.8f
                        }
                    )
                    .into(imageView)

                // Starts the full-media path after the Glide preview request has been made.
                loadPreview(uri)
            }
        }
        EventBusHelper.register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityPause(event: DetailPausedEvent) {
        // Image items ignore activity pauses.
        if (mediaItem !is VideoItem) {
            return
        }

        videoView?.takeIf { it.canPause }?.let { view ->
            pausedByActivity = true
            view.stop()
            pagerCallback?.onLoadEnd()
            setVideoVisible(false)
            imageView.visibility = View.VISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityRestart(event: DetailRestartedEvent) {
        if (mediaItem !is VideoItem) {
            return
        }

        // Restart only what onActivityPause stopped. Otherwise just show the preview.
        if (pausedByActivity) {
            pausedByActivity = false
            restartVideoAfterDelay()
            return
        }

        imageView.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when {
            // A tap while the frame is dragged resets the drag instead of reaching the pager.
            !dismissFrameLayout.isDragged() -> pagerCallback?.onLoadStart()
            else -> dismissFrameLayout.resetDrag()
        }
    }

    override fun onCompletion(mp: MediaPlayer?) {
        pagerCallback?.onHideEmpty()
        completed = true
        videoView?.setVolume(0f)
        // The screen stays on after completion only when isEmptyState does not return false.
        if (pagerCallback?.isEmptyState() == false) {
            videoView?.setKeepScreenOn(false)
        }
    }

    override fun onPrepared(mp: MediaPlayer?) {
        // Handled before the isResumed check so the one-shot flag is always consumed.
        // startVideoAfterDelay checks isResumed again when it runs.
        if (startOnPrepare) {
            startOnPrepare = false
            postStartVideo()
        }

        if (!isResumed) {
            return
        }

        pagerCallback?.onClear()
        mp?.let { player ->
            try {
                // Reports the video's dimensions. Any exception from the player is logged, not
                // thrown.
                pagerCallback?.onItemsMoved(player.videoWidth, player.videoHeight)
            } catch (e: Exception) {
                Log.e("DetailItemFragment", "onPrepared: $e")
            }
        }
    }

    private fun postStartVideo() {
        // Posted on the video view, so with no video view nothing is scheduled.
        videoView?.postDelayed(
            { startVideoAfterDelay() },
            1000
        )
    }

    private fun showImageWithDelay() {
        imageView.postDelayed({
            startImageAnimation()
        }, 500)
    }

    private fun restartVideoAfterDelay() {
        videoView?.postDelayed({ resetVideo() }, 1000)
    }

    /**
     * Both callbacks return false, which lets Glide go on and update the image view itself, on
     * success or failure.
     */
    private fun createGlideListener(media: MediaItem): RequestListener<Drawable> = object : RequestListener<Drawable> {
        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            pagerCallback?.onMediaChanged(media)
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            pagerCallback?.onMediaChanged(media)
            return false
        }
    }

    /**
     * Backed by isPlaying, while isVideoPlaying below uses canPause.
     */
    fun isVideoReady(): Boolean = videoView?.isPlaying == true

    fun isVideoPlaying(): Boolean = videoView?.canPause == true

    override fun onLayoutChanged(width: Int, height: Int) {
        pagerCallback?.onItemsMoved(width, height)
    }

    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        // 3: the first video frame has been rendered
        if (what == 3) {
            // Posted so hideImage runs on the main thread. Returning true marks the info event as
            // handled.
            mainHandler.post { hideImage() }
            return true
        }
        return false
    }

    companion object {
        /**
         * The item goes into the arguments Bundle under the same key onCreate reads. The two
         * listeners are set directly as fields.
         */
        fun newInstance(
            mediaItem: MediaItem,
            pagerCallback: MediaActionCallback,
            dismissListener: DismissListener,
        ): DetailItemFragment = DetailItemFragment().apply {
            pagerCallback.also { this.pagerCallback = it }
            arguments = Bundle().apply {
                putParcelable("mediaItem", mediaItem)
            }
            dismissListener.also { this.dismissListener = it }
        }
    }
}
