/*
 * Shows a just-captured photo or video for review and lets the user discard, edit, share or save
 * it. The intent supplies the media Uri, a top offset, a translucent-style flag, the photo/video
 * switch and the extras each save path needs. A photo is decoded by Glide into a held Bitmap; a
 * video is loaded into CompatVideoView on each resume and starts once prepared, via the
 * pendingPlay flag. Saving goes through MediaViewModel, and its callback shows a toast and
 * finishes the activity, while back and the back button delete the captured media instead. The
 * bottom bar's margin follows the navigation bar through a window-insets listener that is
 * reinstalled on every focus change.
 */
package com.fenvaro.camera.core

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import cameraOpening.DimensionValue
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.fenvaro.camera.fa.ui.android.CompatVideoView
import com.fenvaro.camera.fa.ui.android.SaveVideoOrPhotoImageView
import com.fenvaro.camera.adorn.utils.ShareHelper
import com.fenvaro.camera.adorn.utils.CameraUtils.UtilTools
import com.fenvaro.lib.cameracompat.MediaViewModel
import editor.VideoEditorLauncher
import java.io.File

class SaveVideoOrPhotoActivity : AppCompatActivity(),
    MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
    View.OnClickListener, MediaPlayer.OnCompletionListener {

    private val logTag = "SaveVideoOrPhotoActivity"
    /**
     * Bound to the main looper so the save toast is always shown from the main thread, whichever
     * thread delivers the save callback.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val vm: MediaViewModel by viewModels()
    /**
     * One listener shared by the photo and video save paths; both end in onSaveFinished.
     */
    private val callback = MediaViewModel.OnMediaSavedListener { uri -> onSaveFinished(uri) }

    private var mediaUri: Uri? = null
    /**
     * Top margin in pixels for mainLayout, taken from the "transY" extra; 0 when absent.
     */
    private var transY = 0
    /**
     * Chooses the translucent done icon and light text with a dark shadow when true, and dark
     * tints with dark text when false.
     */
    private var translateState = false
    private var isVideo = false
    /**
     * Set only by the Glide target below; savePhoto returns without saving while it is still null.
     */
    private var bitmap: Bitmap? = null
    /**
     * Marks that playback should begin at the next onPrepared; set by loadVideoUri and by a failed
     * start attempt.
     */
    private var pendingPlay = false

    private lateinit var videoView: CompatVideoView
    private lateinit var photoView: SaveVideoOrPhotoImageView
    private lateinit var mainLayout: View
    private lateinit var bottomLayout: View
    private lateinit var finishButton: ImageView
    private lateinit var playButton: ImageView
    private lateinit var backLayout: View
    private lateinit var editorLayout: View
    private lateinit var shareLayout: View
    private lateinit var backImageView: ImageView
    private lateinit var editorImageView: ImageView
    private lateinit var shareImageView: ImageView
    private lateinit var backTextView: TextView
    private lateinit var editorTextView: TextView
    private lateinit var shareTextView: TextView

    // ── 生命週期 ──────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_save_video_or_photo)
        setupImmersiveWindow()

        // Missing extras fall back to 0 and false, so an intent without "isVideo" opens in photo
        // mode.
        intent?.run {
            mediaUri = data
            transY = getIntExtra("transY", 0)
            translateState = getBooleanExtra("translateState", false)
            isVideo = getBooleanExtra("isVideo", false)
        }

        videoView = findViewById(R.id.preview_detail_video)
        photoView = findViewById(R.id.preview_detail_photo)
        mainLayout = findViewById(R.id.main_layout)
        bottomLayout = findViewById(R.id.bottom)

        (mainLayout.layoutParams as FrameLayout.LayoutParams).apply {
            topMargin = transY
            mainLayout.layoutParams = this
        }

        if (!isVideo) {
            val uri = mediaUri
            val path = uri?.path
            // The photo is loaded only when uri.path names an existing file. Otherwise bitmap
            // stays null and the done button saves nothing.
            if (uri == null || path == null || !File(path).exists()) {
                Log.e(logTag, " mPath file is not  exists")
            } else Glide.with(this).asBitmap().load(uri).into(object : SimpleTarget<Bitmap>() {
                // Keeps the decoded bitmap for savePhoto and sizes the view to the image's own
                // width and height.
                override fun onResourceReady(resource: Bitmap, glideAnimation: Transition<in Bitmap>?) {
                    Log.e(logTag, " Glide onResourceReady ")
                    bitmap = resource
                    photoView.setImageBitmap(resource)
                    photoView.setAspectRatio(resource.width, resource.height)
                }
            })
        }

        playButton = findViewById(R.id.preview_play_btn)
        finishButton = findViewById(R.id.preview_take_finish)
        backLayout = findViewById(R.id.preview_back_layout)
        editorLayout = findViewById(R.id.preview_edit_layout)

        if (isVideo) {
            videoView.visibility = View.VISIBLE
            photoView.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the edit slot's space, so the other bottom controls
            // do not shift for videos.
            editorLayout.visibility = View.INVISIBLE
        } else {
            videoView.visibility = View.GONE
            photoView.visibility = View.VISIBLE
            editorLayout.visibility = View.VISIBLE
        }

        shareLayout = findViewById(R.id.preview_share_layout)
        backImageView = findViewById(R.id.preview_back_image)
        editorImageView = findViewById(R.id.preview_edit_image)
        shareImageView = findViewById(R.id.preview_share_image)
        backTextView = findViewById(R.id.preview_back_textView)
        editorTextView = findViewById(R.id.preview_edit_textView)
        shareTextView = findViewById(R.id.preview_share_textView)

        finishButton.setOnClickListener(this)
        backLayout.setOnClickListener(this)
        editorLayout.setOnClickListener(this)
        shareLayout.setOnClickListener(this)

        videoView.setOnPreparedListener(this)
        videoView.setOnCompletionListener(this)
        videoView.setOnInfoListener(this)
        videoView.setOnClickListener(this::onVideoClick)

        finishButton.setImageResource(if (translateState) R.drawable.ic_preview_done_translucent else R.drawable.ic_preview_done)
        updateControlColors(this)
    }

    override fun onResume() {
        super.onResume()
        // Posted to the view so the load runs after the view is attached. Because it runs on every
        // resume, returning to the screen reloads the video and plays it again.
        if (isVideo) videoView.post { loadVideoUri() }
    }

    override fun onDestroy() {
        super.onDestroy()
        bitmap = null
        // Stops and releases the player after super.onDestroy; bitmap is dropped so the activity
        // no longer holds it.
        videoView.stopPlayback()
        videoView.releasePlayer()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Each focus change resets the bottom margin to 50dp and installs a new insets listener,
        // which replaces the earlier one on the decor view.
        val layoutHeightPx = DimensionValue.dpToPx(50)
        val bottomLayoutLp = bottomLayout.layoutParams as ConstraintLayout.LayoutParams
        bottomLayoutLp.bottomMargin = layoutHeightPx.toInt()
        bottomLayout.layoutParams = bottomLayoutLp
        applyInsetsListener(this, object : InsetsListener {
            override fun onInsetsChanged(visible: Boolean, barHeight: Int) {
                // Hidden navigation bar: the margin becomes the bar's height. Shown bar: the
                // margin goes back to 50dp.
                if (!visible) bottomLayoutLp.bottomMargin = getNavigationBarHeight(this@SaveVideoOrPhotoActivity)
                else bottomLayoutLp.bottomMargin = layoutHeightPx.toInt()
                bottomLayout.layoutParams = bottomLayoutLp
            }
        })
    }

    // ── 點擊事件 ──────────────────────────────────────────────────────────────

    override fun onClick(v: View?) {
        // With no media Uri, every button in this handler does nothing.
        val uri = mediaUri ?: return
        when (v?.id) {
            // Discarding deletes the captured media before the screen closes.
            R.id.preview_back_layout -> { deleteUri(this, uri); finish() }
            R.id.preview_take_finish -> if (isVideo) saveVideo() else savePhoto()
            R.id.preview_edit_layout -> {
                if (isVideo) VideoEditorLauncher.launch(this, uri.toString(), null)
                else UtilTools.launchEditor(this, listOf(UtilTools.getFileUri(uri.encodedPath, this)), "single", "white", 101, true)
            }
            R.id.preview_share_layout -> {
                // Sharing builds a File from uri.path, so it depends on the Uri path being a
                // filesystem path.
                val path = uri.path
                if (isVideo) ShareHelper.shareVideo(this, File(path), ShareHelper.ShareTarget.def, " Share ")
                else ShareHelper.shareImage(this, File(path), ShareHelper.ShareTarget.def, " Share ")
            }
        }
    }

    override fun onBackPressed() {
        // System back discards the capture the same way as the back button.
        mediaUri?.let { deleteUri(this, it) }
        super.onBackPressed()
    }

    // ── 影片 ──────────────────────────────────────────────────────────────────

    private fun onVideoClick(view: View) {
        // Tapping the video toggles play and pause; the play button shows only while playback is
        // stopped.
        if (videoView.isPlaying) { videoView.pause(); playButton.visibility = View.VISIBLE }
        else { videoView.start(); playButton.visibility = View.GONE }
    }

    override fun onPrepared(mp: MediaPlayer?) {
        // Playback starts only if a load asked for it; the flag is cleared first so a later
        // prepare does not restart it on its own.
        if (pendingPlay) { pendingPlay = false; resumeVideoPlayback() }
    }

    override fun onCompletion(mp: MediaPlayer?) { playButton.visibility = View.VISIBLE }
    /**
     * Reports the info event as handled only when what equals 3; all other info codes return
     * false.
     */
    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean = 3 == what

    /**
     * onPrepared fires after setVideoURI, asynchronously, and consumes this flag.
     */
    private fun loadVideoUri() { videoView.setVideoURI(mediaUri); pendingPlay = true }

    private fun resumeVideoPlayback() {
        // If the player is not prepared, or is already playing, the play button is shown and
        // pendingPlay stays set so the next onPrepared tries again.
        if (!videoView.isPlaying && videoView.isPrepared()) {
            videoView.visibility = View.VISIBLE
            videoView.start()
            playButton.visibility = View.GONE
        } else {
            playButton.visibility = View.VISIBLE
            pendingPlay = true
        }
    }

    // ── 儲存（圖片 / 影片） ───────────────────────────────────────────────────

    private fun savePhoto() {
        val intent = intent ?: return
        // Needs the Glide-decoded bitmap. A missing "photo_date" extra is passed as 0, and the
        // image is saved with "jpeg" as its format.
        val bmp = bitmap ?: return
        vm.saveImage(bmp,
            intent.getStringExtra("photo_dir"),
            intent.getStringExtra("photo_title"),
            intent.getLongExtra("photo_date", 0),
            null, 0, callback, contentResolver, "jpeg")
    }

    private fun saveVideo() {
        val intent = intent ?: return
        val uri = mediaUri ?: return
        // On API 30 and newer, the pending MediaStore item named by the "video_pendingUri" extra
        // is published. On older versions the file at mediaUri is inserted with explicit
        // ContentValues, and a missing duration extra is passed as -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val pending = intent.getStringExtra("video_pendingUri")
            vm.publishPendingVideo(Uri.parse(pending), contentResolver, callback)
        } else {
            val duration = intent.getLongExtra("video_duration", -1L)
            vm.saveVideo(uri.toString(), duration, buildVideoContentValues(intent), callback, contentResolver)
        }
    }

    /**
     * Example: title "VID_1" gives display name "VID_1.mp4" and path cameraDir + "/VID_1.mp4". A
     * dateTaken of 1700000000123 ms stores date_modified 1700000000 (seconds), and width "1920"
     * with height "1080" gives resolution "1920x1080".
     */
    private fun buildVideoContentValues(intent: Intent): ContentValues {
        val title = intent.getStringExtra("video_title")
        val displayName = title + ".mp4"
        val dateTaken = intent.getLongExtra("video_date_taken", -1L)
        intent.getStringExtra("video_duration")
        val width = intent.getStringExtra("video_width")
        val height = intent.getStringExtra("video_height")
        val path = UtilTools.getCameraDirPath() + File.separatorChar + displayName
        return ContentValues().apply {
            put("title", title)
            put("_display_name", displayName)
            put("datetaken", dateTaken)
            put("date_modified", dateTaken / 1000)
            put("mime_type", "video/mp4")
            // Above Q the computed path goes into relative_path; on Q and older it is stored as
            // the absolute _data path.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) put("relative_path", path)
            else put("_data", path)
            put("resolution", "${width}x${height}")
        }
    }

    /**
     * The saved Uri is ignored. The toast is posted to the handler and the activity finishes right
     * away, without waiting for the toast.
     */
    private fun onSaveFinished(uri: Uri?) {
        val msgRes = if (isVideo) R.string.save_video_file_success else R.string.save_camera_file_success
        handler.post { showSaveToast(msgRes) }
        finish()
    }

    private fun showSaveToast(msgRes: Int) {
        Toast.makeText(this, resources.getString(msgRes), Toast.LENGTH_SHORT).show()
    }

    // ── UI 輔助 ───────────────────────────────────────────────────────────────

    @SuppressLint("ResourceType")
    private fun updateControlColors(context: Context) {
        // Icons are tinted dark only in the opaque style; in translucent style they keep their
        // default tint and the labels get a light colour with a 1px dark drop shadow.
        if (!translateState) {
            setViewTint(R.color.preview_dark, backImageView, context)
            setViewTint(R.color.preview_dark, editorImageView, context)
            setViewTint(R.color.preview_dark, shareImageView, context)
        }
        val textColor = if (!translateState) R.color.preview_dark else {
            backTextView.setShadowLayer(1.0f, 0.0f, 1.0f, resources.getColor(R.color.preview_dark))
            editorTextView.setShadowLayer(1.0f, 0.0f, 1.0f, resources.getColor(R.color.preview_dark))
            shareTextView.setShadowLayer(1.0f, 0.0f, 1.0f, resources.getColor(R.color.preview_dark))
            R.color.preview_light
        }
        val resolved = resources.getColor(textColor)
        backTextView.setTextColor(resolved)
        editorTextView.setTextColor(resolved)
        shareTextView.setTextColor(resolved)
    }

    @SuppressLint("ResourceType")
    private fun setupImmersiveWindow() {
        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            decorView.systemUiVisibility = (decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR).let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) it or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                else it
            }.or(View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            statusBarColor = 0
        }
    }

    private fun setViewTint(tintId: Int, view: View, context: Context) {
        // Tints the view's background, not the image drawable, with the given colour state list.
        ViewCompat.setBackgroundTintList(view, AppCompatResources.getColorStateList(context, tintId))
    }

    // ── 工具方法 ──────────────────────────────────────────────────────────────

    @SuppressLint("ObsoleteSdkInt")
    fun applyInsetsListener(activity: Activity, listener: InsetsListener?) {
        // The navigation bar height is read once, when the listener is installed, and captured for
        // every later insets pass.
        val navBarHeight = getNavigationBarHeight(activity)
        ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView) { view, insets -> onApplyWindowInsets(navBarHeight, listener, view, insets) }
    }

    // A bottom inset equal to the navigation bar height means the bar is shown.
    private fun onApplyWindowInsets(navBarHeight: Int, listener: InsetsListener?, view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bottom = insets.systemWindowInsetBottom
        val isVisible = bottom == navBarHeight
        // Example with navBarHeight 126: bottom 126 reports visible, bottom 0 reports hidden, and
        // bottom 800 (larger than the bar) calls no listener. The insets still go through default
        // handling in all three cases.
        if (listener != null && bottom <= navBarHeight) listener.onInsetsChanged(isVisible, bottom)
        return ViewCompat.onApplyWindowInsets(view, insets)
    }

    private fun getNavigationBarHeight(activity: Activity): Int {
        val res = activity.resources
        // Looks up the framework dimension by name; 0 is returned when the platform does not
        // define it.
        val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id != 0) res.getDimensionPixelSize(id) else 0
    }

    fun deleteUri(context: Context, uri: Uri) {
        if (uri.toString().startsWith("content://")) context.contentResolver.delete(uri, null, null)
        else { val file = File(getFilePath(context, uri)); if (file.exists() && file.isFile) file.delete() }
    }

    fun getFilePath(context: Context, uri: Uri): String? {
        when {
            // A Uri with no scheme or the file scheme yields its path directly. A content Uri
            // yields the _data column of the first row. Any query failure, empty cursor, missing
            // column or other scheme yields null.
            uri.scheme == null -> return uri.path
            "file" == uri.scheme -> return uri.path
            "content" == uri.scheme -> {
                try {
                    val cursor = context.contentResolver.query(uri, arrayOf("_data"), null, null, null) ?: return null
                    var filePath: String? = null
                    if (cursor.moveToFirst()) { val idx = cursor.getColumnIndex("_data"); if (idx > -1) filePath = cursor.getString(idx) }
                    cursor.close()
                    return filePath
                } catch (_: Exception) { return null }
            }
        }
        return null
    }

    /**
     * Receives whether the navigation bar counts as shown and the current bottom inset in pixels.
     */
    interface InsetsListener { fun onInsetsChanged(visible: Boolean, height: Int) }
}
