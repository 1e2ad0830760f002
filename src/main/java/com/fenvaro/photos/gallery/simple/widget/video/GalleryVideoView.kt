/*
 * A TextureView that plays one video through a PlayerController and sizes itself to the video's
 * aspect ratio. Playback is set up in preparePlayer, which both setVideoUri and
 * onSurfaceTextureAvailable call; it only proceeds once a Uri and a Surface are both present, so
 * either may come first. When the player reports the video size, the view posts a relayout, and
 * onMeasure fits the frame to the measure specs and passes the result to mLayoutChangedListener.
 * Playback errors are posted to the main thread and shown in a single dialog that is reused.
 */
package com.fenvaro.photos.gallery.simple.widget.video

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import app.util.ThemeManager
import com.fenvaro.photos.gallery.simple.GallerySimpleColorIds
import com.fenvaro.photos.gallery.simple.ResourceStrings
import listener.ProgressListener

class GalleryVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener {
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null
    private var surfaceDestroyed = false
    private var uri: Uri? = null
    private var loop = false
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * The controller is obtained with the application context rather than the view's own context.
     */
    private val controller = PlayerController.obtain(context.applicationContext)
    private val handler = Handler(Looper.getMainLooper())
    private var dialog: Dialog? = null

    init {
        surfaceTextureListener = this
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()
    }

    /**
     * Fits the video's aspect ratio into the measure specs using integer arithmetic, so results
     * are truncated. Until the player has reported a size, the default view size is used.
     */
    private fun adjustViewSize(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val videoWidth = videoWidth
        val videoHeight = videoHeight
        val viewWidth = getDefaultSize(videoWidth, widthMeasureSpec)
        val viewHeight = getDefaultSize(videoHeight, heightMeasureSpec)
        val (adjustedWidth, adjustedHeight) = if (videoWidth > 0
            && videoHeight > 0
        ) {
            val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
            val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
            val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
            val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                when {
                    // Cross-multiplying compares the aspect ratios without division. For example,
                    // a 1080x1920 video in an exact 1080x1080 box gives 1,166,400 < 2,073,600, so
                    // the view becomes 1080*1080/1920 = 607 wide and 1080 high.
                    videoWidth * heightSpecSize < widthSpecSize * videoHeight -> {
                        (videoWidth * heightSpecSize / videoHeight) to heightSpecSize
                    }
                    // For example, a 1920x1080 video in an exact 1080x1920 box gives 3,686,400 >
                    // 1,166,400, so the view becomes 1080 wide and 1080*1080/1920 = 607 high.
                    videoWidth * heightSpecSize > widthSpecSize * videoHeight -> {
                        widthSpecSize to (videoHeight * widthSpecSize / videoWidth)
                    }
                    else -> {
                        widthSpecSize to heightSpecSize
                    }
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // With only the width fixed, the height follows the ratio. If that height exceeds
                // an AT_MOST bound, the height is pinned to the bound and the width shrinks to
                // match.
                val i = widthSpecSize * videoHeight / videoWidth
                if (heightSpecMode == MeasureSpec.AT_MOST && i > heightSpecSize) {
                    (videoWidth * heightSpecSize / videoHeight) to heightSpecSize
                } else {
                    widthSpecSize to i
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                val i = heightSpecSize * videoWidth / videoHeight
                if (widthSpecMode == MeasureSpec.AT_MOST && i > widthSpecSize) {
                    widthSpecSize to (videoHeight * widthSpecSize / videoWidth)
                } else {
                    i to heightSpecSize
                }
            } else {
                // With neither side exact, the view starts at the video's natural size and shrinks
                // to any AT_MOST bound. The height limit is applied first, then the width limit;
                // the width step recomputes the height from the original dimensions, which keeps
                // the ratio.
                val i = videoWidth
                val j = videoHeight
                var newWidth = i
                var newHeight = j
                if (heightSpecMode == MeasureSpec.AT_MOST && j > heightSpecSize) {
                    newWidth = heightSpecSize * i / j
                    newHeight = heightSpecSize
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && newWidth > widthSpecSize) {
                    newHeight = j * widthSpecSize / i
                    newWidth = widthSpecSize
                }
                (newWidth to newHeight)
            }
        } else {
            viewWidth to viewHeight
        }
        setMeasuredDimension(adjustedWidth, adjustedHeight)
        // The listener is called on every measure pass with the final size.
        mLayoutChangedListener?.onLayoutChanged(adjustedWidth, adjustedHeight)
    }

    /**
     * Receives the measured size after each onMeasure.
     */
    var mLayoutChangedListener: OnLayoutChangedListener? = null

    // 视频尺寸监听
    private val onVideoSizeChangedListener =
        MediaPlayer.OnVideoSizeChangedListener { _: MediaPlayer?, width: Int, height: Int ->
            videoWidth = width
            videoHeight = height
            // Posting to the main-looper handler keeps requestLayout on the main thread, whatever
            // thread the callback arrives on.
            handler.post(::requestLayout)
        }

    // 播放失败监听
    private val onErrorListener = MediaPlayer.OnErrorListener{ _: MediaPlayer?, what: Int, _: Int ->
        handler.post {
            // Without a window token the view is not attached, so no dialog is built or shown.
            if (windowToken != null) {
                if (dialog == null) {
                    val dialogMessage = if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                        ResourceStrings.progressiveError
                    } else {
                        ResourceStrings.playbackError
                    }
                    val builder = AlertDialog.Builder(this@GalleryVideoView.context)
                    builder.setMessage(dialogMessage)
                        .setPositiveButton(android.R.string.ok) { obj: DialogInterface?, which: Int ->
                            obj?.dismiss()
                        }
                        .setCancelable(false)
                    // The dialog is built only once; later errors show the same instance again,
                    // and only if it is not already showing.
                    dialog = builder.create()
                }
                val dialog = this.dialog
                if (dialog != null && !dialog.isShowing) {
                    dialog.show()
                    val colorId = if (ThemeManager.getInstance(context).isDarkMode()) {
                        GallerySimpleColorIds.dialogBackgroundDark
                    } else {
                        GallerySimpleColorIds.dialogBackgroundLight
                    }
                    this.dialog?.window?.setBackgroundDrawableResource(colorId)
                }
            }
        }
        // Returning false reports the error as unhandled. Under MediaPlayer's contract, this lets
        // the completion listener run too.
        false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        adjustViewSize(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // The texture is kept in a field so that preparePlayer can reattach it after the surface
        // has been destroyed.
        surfaceTexture = surface
        this.surface = Surface(surface)
        preparePlayer()
    }

    override fun onSurfaceTextureSizeChanged(
        surface: SurfaceTexture,
        width: Int,
        height: Int
    ) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        this.surface = null
        surfaceDestroyed = true
        // Returning false tells TextureView not to release the SurfaceTexture, which is what makes
        // the later reattachment possible.
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    private fun preparePlayer() {
        // Reattach the saved texture after the view's own surface was destroyed
        if (surfaceDestroyed && getSurfaceTexture() == null) {
            val texture = surfaceTexture
            if (texture != null) {
                setSurfaceTexture(texture)
                surface = Surface(texture)
            }
        }
        surfaceDestroyed = false
        val uri = uri
        val surface = surface
        // Listeners and looping are passed to the controller before setUri, setSurface and
        // prepare, so they are in place before prepare is called.
        if (uri != null && surface != null) {
            controller.setOnVideoSizeChangedListener(onVideoSizeChangedListener)
            controller.setOnErrorListener(onErrorListener)
            controller.applyLooping(loop)
            controller.setUri(uri)
            controller.setSurface(surface)
            controller.prepare()
        }
    }

    fun setVideoUri(uri: Uri, loop: Boolean) {
        this.uri = uri
        this.loop = loop
        preparePlayer()
    }

    fun setVolume(volume: Float) {
        controller.seekTo(volume)
    }

    fun start() {
        controller.play()
        // keepScreenOn holds the display awake while playing; stop clears it.
        keepScreenOn = true
    }

    fun stop() {
        controller.pause()
        keepScreenOn = false
    }

    val isPlaying: Boolean
        get() = controller.isPlaying()
    val canPause: Boolean
        get() = controller.isPlaying()

    fun setLoop(loop: Boolean) {
        controller.setLooping(loop)
    }

    fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener) {
        controller.setOnCompletionListener(listener)
    }

    fun setOnInfoListener(listener: MediaPlayer.OnInfoListener) {
        controller.setOnInfoListener(listener)
    }

    fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener) {
        controller.setOnPreparedListener(listener)
    }

    fun setOnProgressListener(listener: ProgressListener) {
        controller.setProgressListener(listener)
    }

    companion object

    interface OnLayoutChangedListener {
        fun onLayoutChanged(width: Int, height: Int)
    }
}
