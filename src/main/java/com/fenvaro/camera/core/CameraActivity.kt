/*
 * Runs a camera screen whose preview frames go through FaceAr for beauty, LUT and 3D adorn effects
 * before they are saved as photos or fed to a video recorder. CooCamera reports to cameraListener.
 * Once a camera opens, the view model loads picture sizes on an IO coroutine and hands a preview
 * size back through sizeChangeListener to applyPreviewSize. The preview starts only after both a
 * size has been chosen and the FaceAr renderer is ready. Rendered frames come back through
 * faceArCallback.onRgbaFrame: in the photo tab each frame is saved as a bitmap, and while
 * recording it goes to recorderControl. Recording is driven by the recordingState observer, and
 * the record listener copies finished videos into MediaStore. The wasPaused flag, set in onPause
 * and cleared in onResume, makes the camera and renderer callbacks do nothing while the screen is
 * in the background.
 */
package com.fenvaro.camera.core

import android.app.ActivityManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.FileUtils
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import androidx.startup.AppInitializer
import androidx.work.WorkManager
import app.media.MediaCodecRecorder
import com.fenvaro.camera.fa.data.Adorn
import com.fenvaro.camera.fa.data.downloadAdorn
import com.fenvaro.camera.fa.data.downloadLutFilter
import com.fenvaro.camera.fa.prefs.PictureSizeSettings
import com.fenvaro.camera.fa.prefs.WrapPreferenceDataStore
import com.fenvaro.camera.fa.startup.PrefsDataStoreInitializer
import com.fenvaro.camera.ui.BottomState
import com.fenvaro.camera.ui.FocusState2
import com.fenvaro.camera.ui.LocalBackDispatcher
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera.ui.viewevent.ViewEventHandler
import com.fenvaro.camera.adorn.utils.CameraUtils
import com.fenvaro.camera.adorn.viewmodel.BeautyLutViewModel
import com.fenvaro.camera.adorn.viewmodel.BeautyParamsViewModel
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.facear.FaceAr
import com.fenvaro.camera.facear.FaceArCallback
import com.fenvaro.lib.cameracompat.CameraMediaStore
import com.fenvaro.lib.cameracompat.CameraSize
import com.fenvaro.lib.cameracompat.CameraSound
import com.fenvaro.lib.cameracompat.CooCamera
import com.fenvaro.lib.cameracompat.FocusOverlay
import com.fenvaro.lib.cameracompat.MediaViewModel
import com.fenvaro.media.matrix.recorder.OnRecordListener
import com.fenvaro.photos.gallery.simple.GalleryLauncher
import com.fenvaro.photos.selrolia.LutFilter
import com.fenvaro.photos.selrolia.LutViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import promotion.GiftItem
import promotion.GiftListener
import promotion.PromotionSdk
import app.recorder.FormatProvider
import app.recorder.RecordFormat
import app.recorder.RecorderControl
import app.recorder.RecorderState
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Implements GiftListener so the promotion SDK can deliver its loaded gift list to
 * onGiftListLoaded. A subclass that overrides shouldDisableViews to return false keeps the
 * promotion SDK and gallery from being released in onDestroy, and skips the window-focus call to
 * the SDK.
 */
open class CameraActivity : AppCompatActivity(), GiftListener {
    /**
     * Saves photos and videos: it receives the save directory in onResume and does the non-preview
     * saves in onRecordFinish.
     */
    private val cameraViewModel: MediaViewModel by viewModels()
    protected val mainViewModel: CameraUiViewModel by viewModels()
    /**
     * The property is typed as LutViewModel, but the explicit type argument makes the factory
     * build a BeautyLutViewModel.
     */
    private val lutViewModel: LutViewModel by viewModels<BeautyLutViewModel>()
    private val settingsViewModel: BeautyParamsViewModel by viewModels()

    // 0 = front, 1 = back
    private var cameraFacing = 1
    /**
     * Assigned only in onCameraCreated. Before that it is null, and the calls on it go through ?.
     * or return early.
     */
    private var camera: CooCamera? = null

    private var previewTexture: SurfaceTexture? = null
    /**
     * Gates getPreviewSurface and onSurfaceTextureCreated. setPreviewAvailable writes it, and
     * applyPreviewSize clears it when an existing size is replaced, so no surface is handed out
     * until the surface listener sets it again.
     */
    private var previewReady = false
    private var surfaceAvailable = false

    // ── Sound ────────────────────────────────────────────────────────────────
    private var focusFeedback: CameraSound.Player? = null
    /**
     * Created in onCreate with the activity's lifecycle; the countdownTimerValue observer plays
     * beeps through it.
     */
    private var countdownSound: CountdownSound? = null

    // ── Recording ────────────────────────────────────────────────────────────
    internal var recorderControl: RecorderControl? = null
    /**
     * The temp file the recorder writes to. insertVideo sets it, and onRecordFinish copies it into
     * MediaStore or passes it to the preview screen.
     */
    internal var videoPath: String? = null
    /**
     * Read below Android R by buildVideoIntent and saveVideo. While it is null, buildVideoIntent
     * returns null and no preview opens.
     */
    internal var contentValues: ContentValues? = null
    internal var videoUri: Uri? = null
    /**
     * Raised by cancelRecording and cleared by onRecordStart. While it is raised, onRecording
     * reports a time of 0 instead of the real duration.
     */
    private var recordCancelled = false

    // ── State ────────────────────────────────────────────────────────────────
    private var previewSize: CameraSize = DEFAULT_SIZE
    /**
     * Handed to FaceAr through getZoom. It is written by the lutFilterSlide and
     * exposureCompensation observers, not by setZoom.
     */
    private var zoomLevel = 1.0f
    /**
     * Set by applyPreviewSize: true only when an already chosen size was replaced. In that case
     * updateCameraControls restarts the preview instead of starting it.
     */
    private var photoModeFlag = false
    private var resetPending = false
    /**
     * Only read in onResume, where clearing it also clears resetPending.
     */
    private var restartFlag = false
    /**
     * True from onPause until the end of onResume. While it is true, onCameraOpened,
     * onConfigurePreview and onRendererReady skip their work.
     */
    private var wasPaused = false
    private var cameraOpening = false
    /**
     * Set by onRendererReady and cleared by onRendererStopped. It is one of the two flags
     * updateCameraControls needs before it touches the preview.
     */
    private var rendererReady = false
    /**
     * Set in applyPreviewSize, so it means a preview size has been chosen. It is the second flag
     * updateCameraControls checks.
     */
    private var surfaceReady = false
    protected var wasRestarted = false
    /**
     * Exposed through cameraCallbacks and replaced by setCameraCallbacks; the code here only
     * stores it.
     */
    protected var lifecycleTarget: CameraCallbacks? = null

    // ── Preferences ──────────────────────────────────────────────────────────
    private var preferenceStore: WrapPreferenceDataStore? = null

    // ── Event logic ──────────────────────────────────────────────────────────
    private var viewEventLogic: ViewEventHandler? = null

    // ── Effects ──────────────────────────────────────────────────────────────
    private var selectedAdorn: Adorn? = null
    private var selectedLut: LutFilter? = null

    // ── Misc ──────────────────────────────────────────────────────────────────
    private val previewRect = Rect()
    /**
     * One FocusState2 serves both as the focus indicator CooCamera draws through getFocusOverlay
     * and as the cameraInfo the screen reads.
     */
    private val overlayView = FocusState2()
    private val permissionHelper = PermissionRequester(this@CameraActivity)
    /**
     * Holds the single cameraOpenedPreviewJob. onCameraOpened cancels the previous job before
     * launching a new one, and onPause cancels and drops it.
     */
    private var cameraJob: Job? = null
    /**
     * Lazy, so the listener is built with this activity only on the first getSurfaceListener call.
     */
    private val previewSurfaceListener by lazy { PreviewSurfaceListener(this) }
    /**
     * Compose state: writing it through setPreviewEnabled recomposes whatever reads
     * isPreviewRunning.
     */
    private val previewRunning = mutableStateOf(false)
    /**
     * Used both as the callback for the audio permission request in the Recording branch and,
     * called directly, on each startVideo value.
     */
    private val recordingStateListener = RecordingStateListener(this)

    // ── Constants ─────────────────────────────────────────────────────────────
    companion object {
        // A -1 by -1 sentinel meaning that no preview size has been chosen. onCameraOpened resets
        // previewSize to it, and getPreviewSurface, onConfigurePreview and applyPreviewSize test
        // for it with ==.
        private val DEFAULT_SIZE = CameraSize(-1, -1)
        // Computed once, when the companion is first used, as an absolute path under the public
        // DCIM folder.
        private val DCIM_CAMERA_DIR =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera"

        /** Where photos and videos are saved: DCIM/Camera. */
        fun getOutputDirectory(): String = DCIM_CAMERA_DIR
    }

    // ── Accessors for the screen and subclasses ──────────────────────────────

    val cameraCallbacks: CameraCallbacks? get() = lifecycleTarget

    /**
     * Returns the same object the camera uses as its focus overlay, so the screen sees the focus
     * state the camera draws.
     */
    val cameraInfo: FocusState2 get() = overlayView

    fun setCameraCallbacks(callbacks: CameraCallbacks) {
        lifecycleTarget = callbacks
    }

    /** Shows or hides the preview view of the screen. */
    fun setPreviewEnabled(enabled: Boolean) {
        previewRunning.value = enabled
    }

    /**
     * Returns the state object itself, so callers can observe it and also write it.
     */
    fun isPreviewRunning(): MutableState<Boolean> = previewRunning

    fun getSurfaceListener(): PreviewSurfaceListener = previewSurfaceListener

    fun getPreferenceStore(): WrapPreferenceDataStore? = preferenceStore

    val appContext: Context get() = applicationContext

    fun viewModel(): CameraUiViewModel = mainViewModel

    fun getImageSaver(): MediaViewModel = cameraViewModel

    /**
     * Always returns cameraUiListener, which is never null, despite the nullable return type.
     */
    fun getCameraEventListener(): CameraUiListener? = cameraUiListener

    /** Shows the viewfinder's controls once the camera's preview runs. */
    fun showPreviewControls() {
        cameraUiListener.setPreviewActive(true)
        cameraUiListener.setPreviewFrozen(false)
    }

    /** The shutter takes pictures only while the preview runs. */
    fun updateShutterState() {
        // Evaluates to false when there is no camera yet, so capture stays disabled until a camera
        // exists and previews.
        cameraUiListener.setCaptureEnabled(camera?.isPreviewing() == true)
    }

    fun getUiCallback(): CooCamera.UICallback = cameraListener

    fun getPreviewRect(): Rect = previewRect

    /** Called by the surface listener: the preview may only run while its surface exists. */
    fun setPreviewAvailable(available: Boolean) {
        previewReady = available
    }

    fun isCameraOpened(): Boolean = camera != null

    fun getCamera(): CooCamera? = camera

    /**
     * Same work as sizeChangeListener.onRatioChanged, but with a store the caller chooses.
     */
    fun applyPictureRatio(store: WrapPreferenceDataStore?, ratio: String) = updateSizeToPreference(store, ratio)

    fun getCurrentPreviewSize(): CameraSize = previewSize

    /**
     * Goes through the same start or restart decision as a size chosen by the view model.
     */
    fun changePreviewSize(size: CameraSize) = applyPreviewSize(size)

    /** Capture and preview-surface state reported by the surface listener and the frame jobs. */
    val cameraUiListener = CameraUiListener()

    /**
     * Plain holder of Compose states. Each setter writes exactly one state, so the screen
     * recomposes on each change.
     */
    class CameraUiListener {
        val captureEnabled = mutableStateOf(true)
        val previewFrozen = mutableStateOf(false)
        val resizing = mutableStateOf(false)
        val previewActive = mutableStateOf(false)
        // Backing state for mode, kept private so writes go through the property.
        private val captureMode = mutableStateOf(0)

        /** The capture state the frame jobs report (3 once a frame has been taken for a photo). */
        var mode: Int
            get() = captureMode.value
            set(value) {
                captureMode.value = value
            }

        fun setCaptureEnabled(enabled: Boolean) {
            captureEnabled.value = enabled
        }

        fun setPreviewFrozen(frozen: Boolean) {
            previewFrozen.value = frozen
        }

        fun setResizing(resizing: Boolean) {
            this.resizing.value = resizing
        }

        fun setPreviewActive(active: Boolean) {
            previewActive.value = active
        }
    }

    // ── CooCamera listener ────────────────────────────────────────────────────

    private val cameraListener = object : CooCamera.UICallback {

        // Runs only while not paused and after onCameraCreated has set camera. previewSize is
        // reset to the sentinel so no surface is handed out until loadPictureSizes, triggered
        // later by onCameraConfigured, picks a size for this camera through sizeChangeListener.
        override fun onCameraOpened(cameraId: Int) {
            if (!wasPaused && camera != null) {
                cameraOpening = true
                previewSize = DEFAULT_SIZE
                // Keeps at most one preview job running when the camera opens again, for example
                // after a switch of facing.
                cameraJob?.let { if (it.isActive) it.cancel() }
                // The id is stored as a string under the camera id preference.
                preferenceStore?.putString("pref_camera_id_key", cameraId.toString())
                cameraJob = lifecycleScope.launch {
                    cameraOpenedPreviewJob()
                }
                // Gives the view model the new camera's sizes and characteristics before the
                // preference group is refreshed for it.
                mainViewModel.initSupportedSizes(cameraId, camera?.getCharacteristics())
                updatePreferenceGroupState()
            }
        }

        // While previewReady is false the preview is disabled and no surface is handed out.
        // onSurfaceTextureCreated enables it again only when previewReady is true. Until a size
        // is chosen (a reopened camera's sizes come after it opens) nothing is handed out either:
        // applyPreviewSize starts the preview with the first size.
        override fun getPreviewSurface(): SurfaceTexture? {
            if (!previewReady) {
                camera?.setPreviewEnabled(false)
                return null
            }
            return if (previewSize == DEFAULT_SIZE) null else previewTexture
        }

        override fun onConfigurePreview(params: CooCamera.PreviewParams) {
            // Skipped while paused, or before a size is chosen (no surface is handed out then), so
            // the camera's default size and format stay in params.
            if (wasPaused || previewSize == DEFAULT_SIZE) return
            params.width = previewSize.width
            params.height = previewSize.height
            // Whatever format the camera defaulted to, the configured preview asks for JPEG.
            params.format = ImageFormat.JPEG

            // Swap width and height when the sensor is rotated by 90 or 270 degrees
            val rotation = camera?.getDisplayOrientation(cameraFacing) ?: 0
            val bitmapWidth: Int
            val bitmapHeight: Int
            if (rotation % 180 == 90) {
                bitmapWidth = params.height
                bitmapHeight = params.width
            } else {
                bitmapWidth = params.width
                bitmapHeight = params.height
            }

            // FaceAr and the view model both get the upright dimensions, so the renderer's output
            // and the screen's layout agree on the frame shape.
            FaceAr.getInstance().setSize(bitmapWidth, bitmapHeight)
            mainViewModel.updatePreviewSize(bitmapWidth, bitmapHeight)
        }

        override fun onPreviewStarted() {
            // Launched on the lifecycle scope's main dispatcher, and cancelled with the activity.
            lifecycleScope.launch { previewStartedJob() }
        }

        override fun onPictureTaken(data: ByteArray?, format: Int) {}

        override fun onCameraConfigured(cameraId: Int) {
            // Loading runs on IO. Its results come back through sizeChangeListener, which leads to
            // applyPreviewSize.
            lifecycleScope.launch(Dispatchers.IO) {
                mainViewModel.loadPictureSizes(cameraId, preferenceStore, sizeChangeListener)
            }
        }

        override fun getCameraFacing(): Int = cameraFacing

        override fun onCameraClosed(camera: CooCamera?) {}

        override val context: Context get() = this@CameraActivity

        override fun onShutter() {}

        override fun onPreviewSizeChanged(width: Int, height: Int) {}

        override fun onCaptureParams(params: CooCamera.CaptureParams) {}

        override fun onFocusChanged(focused: Boolean) {}

        override fun onCameraStateChanged(enabled: Boolean) {
            mainViewModel.updateCameraState(enabled)
        }

        // Reports orientation 0 to the camera, whatever the device's rotation.
        override fun getDeviceOrientation(): Int = 0

        override fun getFocusOverlay(): FocusOverlay.Indicator = overlayView

        override fun getPreviewRect(): Rect = previewRect

        override fun isMirrorEnabled(): Boolean = false

        override fun onRecordingChanged(recording: Boolean) {}

        override fun onRecordParams(params: CooCamera.RecordParams) {}

        // This must come before onCameraOpened, which does nothing while camera is still null.
        override fun onCameraCreated(camera: CooCamera?) {
            this@CameraActivity.camera = camera
        }
    }

    // Receives the sizes the view model picks for the opened camera
    private val sizeChangeListener = object : CameraUiViewModel.SizeChangeListener {
        // The view model's chosen size goes through the same start or restart logic as
        // changePreviewSize.
        override fun onPreviewSizeChanged(size: CameraSize) {
            applyPreviewSize(size)
        }

        // Writes the first stored size that matches the ratio into the preferences for the current
        // facing.
        override fun onRatioChanged(ratio: String) {
            updateSizeToPreference(preferenceStore, ratio)
        }
    }

    /**
     * Passed to the save calls in onRecordFinish; it does nothing when a save completes.
     */
    internal val captureOptions = MediaViewModel.OnSavedListener { }

    // ── Face AR callback ─────────────────────────────────────────────────────

    private val faceArCallback = object : FaceArCallback {
        // Scales the smoothing slider by half: the default 0.4 becomes 0.2, and a full 1.0 becomes
        // 0.5.
        override fun getSmoothLevel(): Float {
            return (settingsViewModel.smoothLiveData.value ?: 0.4f) * 0.5f
        }

        // In the photo tab every rendered frame is taken as a capture. While captureOrVideoFinish
        // is true, each frame uses one of totalContinuePhoto: with 3 left, three frames are saved
        // and the fourth returns here. totalContinuePhoto must hold a value then, or the !!
        // throws.
        override fun onRgbaFrame(data: ByteBuffer, width: Int, height: Int) {
            if (mainViewModel.shutterMode.value == HomeTab.Photo) {
                if (mainViewModel.captureOrVideoFinish.value == true) {
                    val remaining = mainViewModel.totalContinuePhoto.value
                    if (remaining!! <= 0) {
                        return
                    }
                    mainViewModel.updateTotalOfContinuePhoto(mainViewModel.totalContinuePhoto.value!! - 1)
                }
                // The shutter sound is off unless set, and the preview screen is shown unless
                // turned off.
                val shutterSound = preferenceStore?.getBoolean("pref_camera_shuttersound_key", false) ?: false
                val showPreview = preferenceStore?.getBoolean("pref_camera_and_picture_preview", true) ?: true
                if (shutterSound) {
                    ensureFocusFeedback()
                    // Sound 1 is played off the main thread, and the player is created first if
                    // needed.
                    lifecycleScope.launch(Dispatchers.Default) {
                        focusFeedback?.play(1)
                    }
                }
                // The capture state is updated on the main thread, while the bitmap is built and
                // saved on IO, so saving does not block the UI.
                lifecycleScope.launch { rgbaFrameCaptureStateJob() }
                lifecycleScope.launch(Dispatchers.IO) {
                    // copyPixelsFromBuffer reads from the buffer's current position, so it is
                    // rewound first.
                    data.rewind()
                    saveFrameBitmapJob(width, height, data, showPreview)
                }
            } else if (RecorderState.isRecording()) {
                // Only when not in the photo tab and the recorder is recording. data.array() needs
                // a heap buffer, since ByteBuffer.array throws for buffers without an accessible
                // array.
                recorderControl?.writeFrame(data.array(), width, height)
            }
        }

        // This is the other half of the size and renderer pair. If a size was chosen earlier, the
        // preview starts here; otherwise applyPreviewSize starts it later.
        override fun onRendererReady() {
            rendererReady = true
            if (!wasPaused) {
                updateCameraControls()
            }
        }

        // Dropping the texture makes getPreviewSurface return null until a new texture is created.
        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture?) {
            previewTexture = null
            surfaceAvailable = false
        }

        // The texture is kept either way, but the preview is enabled only when the surface
        // listener has reported it available.
        override fun onSurfaceTextureCreated(surfaceTexture: SurfaceTexture) {
            previewTexture = surfaceTexture
            surfaceAvailable = true
            if (previewReady) {
                camera?.setPreviewEnabled(true)
            }
        }

        // Whitening is passed unscaled, with 0.4 when the view model holds no value.
        override fun getWhitenLevel(): Float {
            return settingsViewModel.getWhitenLevel().value ?: 0.4f
        }

        // Falls back to an empty path when no adorn is selected; isAdornReady tells FaceAr whether
        // its files exist.
        override fun getImagePath(): String {
            return selectedAdorn?.getFilesDir(this@CameraActivity, selectedAdorn?.texture2d) ?: ""
        }

        override fun getMaskPath(): String {
            return selectedAdorn?.getFilesDir(this@CameraActivity, selectedAdorn?.texture3d) ?: ""
        }

        override fun getZoom(): Float = zoomLevel

        // A null value counts as enabled; only an explicit false turns beauty off.
        override fun isBeautyEnabled(): Boolean = settingsViewModel.enabledLiveData.value != false

        override fun getLutPath(): String {
            return selectedLut?.contentCacheFile(this@CameraActivity) ?: ""
        }

        // Scales redness by 0.7: the default 0.4 becomes 0.28.
        override fun getRuddyLevel(): Float {
            return (settingsViewModel.getRuddyLevel().value ?: 0.4f) * 0.7f
        }

        // False when no LUT is selected or its file has not been downloaded.
        override fun isLutReady(): Boolean = selectedLut?.isDownloaded == true

        override fun onRendererStopped() {
            rendererReady = false
        }

        override fun getModelPath(): String {
            return selectedAdorn?.getFilesDir(this@CameraActivity, selectedAdorn?.mesh3d) ?: ""
        }

        override fun isAdornReady(): Boolean = selectedAdorn?.isDownloaded == true

        override fun getSharpenLevel(): Float {
            return settingsViewModel.getSharpenLevel().value ?: 0.4f
        }
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draws edge to edge, so the Compose content handles system window insets itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // When the GL check fails, none of the setup below runs: no preferences, recorder, FaceAr
        // callback or observers.
        if (!hasRequiredGlEs()) return

        // AppInitializer returns the component's instance, running its initializer the first time
        // it is requested.
        preferenceStore = AppInitializer.getInstance(applicationContext).initializeComponent(PrefsDataStoreInitializer::class.java)

        // The handler's callback routes every view event to handleViewEvent.
        viewEventLogic = ViewEventHandler(mainViewModel, this@CameraActivity, permissionHelper) { viewEvent -> handleViewEvent(viewEvent) }
        // The cast holds because the field was assigned a ViewEventHandler on the previous line.
        mainViewModel.postViewEvent(viewEventLogic as ViewEventHandler)

        setContent {
            CompositionLocalProvider(LocalBackDispatcher provides onBackPressedDispatcher) {
                ThemedContent(this@CameraActivity)
            }
        }

        // Loads the promotion app list and registers this activity as the gift listener before any
        // gift list can arrive.
        PromotionSdk.loadAppList(this@CameraActivity, "/PhotoAppList.xml")
        PromotionSdk.setGiftListener(this@CameraActivity, this)

        // The gallery hands picks made from the camera, edits and collages to the app's handler.
        GalleryLauncher.getInstance().galleryCallback = GalleryActionHandler()
        // The gallery is initialized only after the storage permissions are granted. From Android
        // 10 the media location request follows, and the gallery initializes on both grant and
        // denial.
        permissionHelper.requestPermissions(CameraUtils.getCameraStoragePermissions(), function = {
            if (CameraUtils.isAndroid10OrLater()) {
                permissionHelper.requestPermission(
                    permission = "android.permission.ACCESS_MEDIA_LOCATION",
                    function = { GalleryLauncher.getInstance().initialize(application) },
                    onDenied = { GalleryLauncher.getInstance().initialize(application) },
                )
            } else {
                GalleryLauncher.getInstance().initialize(application)
            }
        })

        // FaceAr gets its callback before CooCamera registers, so frames and surface events have a
        // receiver once the camera starts.
        FaceAr.getInstance().setCallback(this@CameraActivity, faceArCallback)
        CooCamera.register(this@CameraActivity, cameraListener)
        countdownSound = CountdownSound(this@CameraActivity, lifecycle)

        // Must run before setupVideoCallbacks. That method attaches its listener through
        // recorderControl?., which would silently do nothing on a null recorder.
        setupRecorder()
        setupVideoCallbacks()

        // The observers are attached last, after the recorder exists, so the recordingState
        // branches can reach it.
        observeViewModel()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        // Clears both reset flags before the resume proceeds.
        if (restartFlag) {
            restartFlag = false
            resetPending = false
        }
        super.onResume()
        // Returning from a pause: the view model learns the camera life cycle came back (only if a
        // recording was active), and any running countdown is cleared.
        if (wasPaused) {
            updateCameraLifeCycleState(false)
            isRecordingStopped()
        }
        mainViewModel.updateOpenPermission(true)
        PromotionSdk.onResume(this@CameraActivity)
        if (PromotionSdk.shouldShowDialog()) {
            PromotionSdk.showDialog(this)
        }
        // Cleared only after the resume work, so camera and renderer callbacks take effect again
        // from here.
        wasPaused = false
        // The save directory is set again on each resume.
        cameraViewModel.setSaveDir(DCIM_CAMERA_DIR)
    }

    override fun onPause() {
        super.onPause()
        mainViewModel.updateOpenPermission(false)
        wasPaused = true

        // Stops a pending preview job so it cannot act on a camera that is being paused.
        cameraJob?.let { if (it.isActive) it.cancel() }
        cameraJob = null

        // Moves an active recording to Paused, and the recordingState observer then pauses the
        // recorder.
        if (mainViewModel.recordingState.value == RecordState.Recording) {
            mainViewModel.updateRecordingState(RecordState.Paused)
        }

        // Reports the pause to the view model only when a recording is not idle.
        updateCameraLifeCycleState(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The promotion SDK and gallery are released only when shouldDisableViews allows it; the
        // recorder and sound player are always released.
        if (shouldDisableViews()) {
            PromotionSdk.release(application)
            GalleryLauncher.release()
        }
        recorderControl?.release()
        focusFeedback?.release()
        if (mainViewModel.changePreview.value == true) {
            mainViewModel.updateChangePreview(false)
        }

        // Clears the shared countdown state so a new screen starts without it.
        CountdownState.reset()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (shouldDisableViews()) {
            PromotionSdk.onWindowFocused(this) { }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // In the editor tab the volume keys are consumed and do nothing. With the volume key
        // preference on they start recording through the view model's event handler; otherwise the
        // system handles them.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mainViewModel.shutterMode.value == HomeTab.Editor) {
                return true
            }
            if (preferenceStore?.getBoolean("pref_camera_volume_key", false) == true) {
                mainViewModel.viewEvent.value?.handle(ViewEvent.StartRecording)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        // handleBack stops a recording or countdown first. The exit dialog appears only on an idle
        // main screen with no menu open; otherwise the default back runs.
        if (handleBack()) return
        if (canStartCapture()) {
            PromotionSdk.showExitDialog(this@CameraActivity)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Stores the list and refreshes the promotion views; returning true reports the list as
     * handled.
     */
    override fun onGiftListLoaded(result: ArrayList<GiftItem>): Boolean {
        PromotionSdk.setGiftList(result)
        PromotionSdk.notifyGiftsUpdated(this)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PromotionSdk.onActivityResult(this, requestCode, resultCode)
    }

    // ── Recording ─────────────────────────────────────────────────────────────

    private fun setupRecorder() {
        // recordFormat is evaluated on each call, so it uses previewSize as it is when the
        // recorder asks. It passes the height before the width.
        recorderControl = MediaCodecRecorder(this, object : FormatProvider {
            override fun recordFormat(): RecordFormat {
                return RecordFormat(1, previewSize.height, previewSize.width)
            }
        })
    }

    private fun setupVideoCallbacks() {
        // Attached once, in onCreate, after setupRecorder.
        recorderControl?.setOnRecordListener(object : OnRecordListener {
            override fun onRecordStart() {
                recordCancelled = false
            }

            // Durations are truncated to Int for the displayed time; a cancelled recording shows
            // 0.
            override fun onRecording(duration: Long) {
                if (recordCancelled) {
                    mainViewModel.updateRecordingTime(0)
                } else {
                    mainViewModel.updateRecordingTime(duration.toInt())
                }
            }

            // Nothing is saved when recording failed or when captureOrVideoFinish is already true.
            // From Android R the temp file in the external cache is copied into a pending
            // MediaStore entry; below R it is saved where it was recorded.
            override fun onRecordFinish(success: Boolean, duration: Long, filePath: String?) {
                val isPreviewMode = preferenceStore?.getBoolean("pref_camera_and_picture_preview", true) ?: true
                val captureOrVideoFinish = mainViewModel.captureOrVideoFinish.value ?: false
                if (success && !captureOrVideoFinish) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // The pending entry goes under the relative path DCIM/Camera with the
                        // current preview size.
                        val pendingUri = CameraMediaStore.createPendingVideoUri(contentResolver, "DCIM/Camera/", previewSize, null)
                        var fileDescriptor: ParcelFileDescriptor? = null
                        var fileOutputStream: FileOutputStream? = null
                        var fileInputStream: FileInputStream? = null
                        try {
                            fileDescriptor = contentResolver.openFileDescriptor(pendingUri, "w")
                            // A null descriptor skips the copy, and the steps after the try still
                            // run.
                            if (fileDescriptor != null) {
                                val output = FileOutputStream(fileDescriptor.fileDescriptor)
                                fileOutputStream = output
                                val input = FileInputStream(videoPath)
                                fileInputStream = input
                                FileUtils.copy(input, output)
                            }
                        } catch (e: IOException) {
                            // A failed copy is logged and the pending entry is discarded, so
                            // nothing is previewed or saved.
                            Log.e("CameraActivity", "" + e.message)
                            contentResolver.delete(pendingUri, null, null)
                            return
                        } finally {
                            // Closed in reverse order of opening; each is closed only if it was
                            // created.
                            fileInputStream?.close()
                            fileOutputStream?.close()
                            fileDescriptor?.close()
                        }
                        if (isPreviewMode) {
                            val riskPreviewIntent = buildPreviewIntent(pendingUri)
                            // The preview screen gets the temp file as its data and the pending
                            // uri as an extra.
                            openPreviewUri(Uri.parse(videoPath), true, riskPreviewIntent)
                        } else {
                            cameraViewModel.savePendingVideo(pendingUri, contentResolver, captureOptions)
                            mainViewModel.updateCaptureOrVideoFinish(true)
                        }
                    } else {
                        if (isPreviewMode) {
                            // Below R the temp path is already inside DCIM/Camera and contentValues
                            // describes it. buildVideoIntent returns null when no values were
                            // built, and then no preview opens.
                            buildVideoIntent(duration)?.let { riskVideoIntent -> openPreviewUri(Uri.parse(videoPath), true, riskVideoIntent) }
                        } else {
                            cameraViewModel.saveVideo(videoPath, duration, contentValues, captureOptions, contentResolver)
                            mainViewModel.updateCaptureOrVideoFinish(true)
                        }
                    }
                }
            }

            // Tells the view model the codec paused, which matches the Paused branch setting the
            // same value to false before it pauses the recorder.
            override fun onRecordPaused() {
                mainViewModel.updateRecordCodec(true)
            }

            override fun onRecordError(msg: String?) {
                Log.e("CameraActivity", "onRecordError : $msg")
            }
        })
    }

    /**
     * The step goes straight into the camera parameters; nothing happens without a camera or
     * without parameters.
     */
    private fun setZoom(step: Int) {
        val currentCamera = camera ?: return
        val params = currentCamera.getParameters() ?: return
        params.setZoom(step)
        camera!!.setParameters(params)
    }

    /** Cancels the current recording silently (no file saved). */
    internal fun cancelRecording() {
        // When the recorder is already stopped nothing happens. The flag is raised before cancel
        // so any progress reported afterwards shows 0.
        if (!RecorderState.isStopped()) {
            recordCancelled = true
            recorderControl?.cancel()
        }
    }

    // ── Save results ──────────────────────────────────────────────────────────

    private fun updateSizeToPreference(preferenceDataStore: WrapPreferenceDataStore?, newRatio: String) {
        if (preferenceDataStore == null) {
            Log.e("CameraActivity", "updateSizeToPreference   preferenceDataStore is null : ")
            return
        }
        val ratioSize: CameraSize = PictureSizeSettings.parseSize(newRatio)
        var cameraTypeStr: String? = null
        var cameraContentStr: String? = null
        // Facing 0 builds its key with 1 and reads the front sizes; facing 1 builds with 0 and
        // reads the back sizes. Any other facing leaves the key null and returns.
        if (cameraFacing == 0) {
            cameraTypeStr = PictureSizeSettings.buildKey(1, "pref_camera_picture_ratio_key")
            cameraContentStr = preferenceDataStore.getString("pref_front_picture_sizes_key", null)
        } else if (cameraFacing == 1) {
            cameraTypeStr = PictureSizeSettings.buildKey(0, "pref_camera_picture_ratio_key")
            cameraContentStr = preferenceDataStore.getString("pref_back_picture_sizes_key", null)
        }

        if (null == cameraTypeStr) {
            Log.e("CameraActivity", "updateSizeToPreference  cameraTypeStr is null: ")
            return
        }

        if (TextUtils.isEmpty(cameraContentStr)) {
            Log.e("CameraActivity", "updateSizeToPreference  cameraContentStr is null: ")
            return
        }

        val cameraContentArray = cameraContentStr?.split(",")?.toTypedArray() ?: run {
            Log.e("CameraActivity", "updateSizeToPreference  cameraContentArray is null: ")
            return
        }
        val sizeList = ArrayList<CameraSize>()
        for (size in cameraContentArray) {
            if (PictureSizeSettings.parseSize(size).aspectRatio == ratioSize.aspectRatio) {
                // Duplicates are found through CameraSize equality, so the same size listed twice
                // is kept once.
                if (!sizeList.contains(PictureSizeSettings.parseSize(size))) {
                    sizeList.add(PictureSizeSettings.parseSize(size))
                }
            }
        }
        var stateRatioToSide: String? = null
        if (sizeList.size > 0) {
            // The first matching size in stored order wins.
            val cameraSize = sizeList[0]
            stateRatioToSide = cameraSize.width.toString() + "x" + cameraSize.height
        }
        if (!TextUtils.isEmpty(stateRatioToSide)) {
            preferenceDataStore.putString(cameraTypeStr, stateRatioToSide!!)
        } else {
            Log.e("CameraActivity", " updateSizeToPreference onSuccess stateRatioToSide is null")
        }
    }

    internal fun handleCapturedBitmap(bitmap: Bitmap?, intent: Intent) {
        if (bitmap == null) {
            Log.e("CameraActivity", "handleCapturedBitmap  bitmap  is null : ")
            return
        }
        // The bitmap is written to a file first, and the preview screen opens that file as a photo
        // (isVideo false).
        val pathString = CameraUtils.saveBitmapToFile(bitmap, this)
        if (!TextUtils.isEmpty(pathString)) {
            val uri = Uri.fromFile(File(pathString))
            openPreviewUri(uri, false, intent)
        } else {
            Log.e("CameraActivity", "handleCapturedBitmap failure pathString is null:$pathString")
        }
    }

    /**
     * Fills [values] for a new recording and returns the file it is recorded to, which becomes
     * [videoPath].
     */
    internal fun insertVideo(values: ContentValues): Uri? {
        // The path comes from buildVideoTempPath, which also fills values with the title, name,
        // dates and resolution.
        val path = buildVideoTempPath(values)
        videoPath = path
        return Uri.fromFile(File(path))
    }

    /** A recording needs the camera, microphone and storage permissions. */
    internal fun canStartRecording(): Boolean =
        CameraUtils.getDeniedPermissions(this, CameraUtils.getCameraAudioPermissions()).isEmpty()

    private fun buildVideoTempPath(mContentValues: ContentValues): String {
        // The title is "VIDEO_" plus the time formatted to milliseconds, so two recordings started
        // in the same millisecond share a name.
        val dateTaken = System.currentTimeMillis()
        val title = "VIDEO_" + SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(dateTaken)
        val filename = "$title.mp4"
        var riskVideoTempPath = DCIM_CAMERA_DIR + File.separatorChar + filename
        mContentValues.put(MediaStore.Video.VideoColumns.TITLE, title)
        mContentValues.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, filename)
        mContentValues.put(MediaStore.Video.VideoColumns.DATE_TAKEN, dateTaken)
        // DATE_MODIFIED is in seconds: 5,250 ms becomes 5.
        mContentValues.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, dateTaken / 1000)
        mContentValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4")
        // Above Q the values get RELATIVE_PATH; up to Q they get the absolute file path in DATA.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            mContentValues.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, DCIM_CAMERA_DIR)
        } else {
            mContentValues.put(MediaStore.Video.VideoColumns.DATA, riskVideoTempPath)
        }
        mContentValues.put(MediaStore.Video.VideoColumns.RESOLUTION, "${previewSize.width}x${previewSize.height}")
        // From R the file is recorded into the external cache instead, and onRecordFinish copies
        // it into MediaStore afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            riskVideoTempPath =
                externalCacheDir?.path + File.separatorChar + filename
        }
        return riskVideoTempPath
    }

    /**
     * Reads back the display name, title and date taken that buildVideoTempPath stored under those
     * MediaStore column names, plus the duration and current preview size.
     */
    private fun buildVideoIntent(duration: Long): Intent? {
        if (contentValues == null) {
            Log.e("CameraActivity", " videoIntent mVideoValues == null ")
            return null
        }
        val riskVideoIntent =
            Intent(applicationContext, SaveVideoOrPhotoActivity::class.java).apply {
                putExtra("video_display_name", contentValues?.get("_display_name").toString())
                putExtra("video_title", contentValues?.get("title").toString())
                putExtra("video_date_taken", contentValues?.getAsLong("datetaken"))
                putExtra("video_duration", duration)
                putExtra("video_width", previewSize.width)
                putExtra("video_height", previewSize.height)
            }
        return riskVideoIntent
    }

    /**
     * Extras the preview screen uses to locate a saved photo by its date, title and directory.
     */
    internal fun buildMediaIntent(date: Long, title: String, dir: String): Intent =
        Intent(applicationContext, SaveVideoOrPhotoActivity::class.java).apply {
            putExtra("photo_date", date)
            putExtra("photo_title", title)
            putExtra("photo_dir", dir)
        }

    /**
     * Used from Android R, where the video is already in a pending MediaStore entry the preview
     * screen can publish.
     */
    private fun buildPreviewIntent(pendingUri: Uri): Intent = Intent(applicationContext, SaveVideoOrPhotoActivity::class.java).apply {
        putExtra("video_pendingUri", pendingUri.toString())
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private fun hasRequiredGlEs(): Boolean {
        // The GL version string is read as a float, so "3.0" fails the check and "3.1" or "3.2"
        // pass; on failure a toast is shown.
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val configurationInfo = activityManager.deviceConfigurationInfo
        val glESVersion = configurationInfo.glEsVersion.toFloat()
        if (glESVersion <= 3.0) {
            Toast.makeText(this@CameraActivity, R.string.opengl_es_not_supported, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Despite its name, it clears a running countdown and its value, returning true only when one
     * was running.
     */
    private fun isRecordingStopped(): Boolean {
        val countDownTimer = mainViewModel.countDownTimer.value ?: false
        if (countDownTimer) {
            mainViewModel.updateCountDownTimer(false)
            mainViewModel.updateCountDownTimerValue(0)
            return true
        }
        return false
    }

    /**
     * The player is created once on first need and reused, until onDestroy releases it.
     */
    private fun ensureFocusFeedback() {
        if (focusFeedback == null) {
            focusFeedback = CameraSound.create(this@CameraActivity, true)
        }
    }

    /**
     * Returns true when it consumed the back press. A recording that is not idle is cancelled: the
     * flag is raised around the switch to Idle, time and countdown are reset, and cancelRecording
     * stops the recorder directly. Otherwise only a running countdown is cleared.
     */
    fun handleBack(): Boolean {
        val recordState = mainViewModel.recordingState.value
        if (recordState != RecordState.Idle) {
            mainViewModel.updateCancelRecord(true)
            mainViewModel.updateRecordingState(RecordState.Idle)
            mainViewModel.updateCancelRecord(false)
            mainViewModel.updateRecordingTime(0)
            mainViewModel.updateCountDownTimer(false)
            mainViewModel.updateCountDownTimerValue(0)
            cancelRecording()
            return true
        }
        return isRecordingStopped()
    }

    /**
     * All three must hold; a null menuPopup or bottomState counts as not ready.
     */
    private fun canStartCapture(): Boolean {
        val recordState = mainViewModel.recordingState.value
        val showMenu = mainViewModel.menuPopup.value
        val bottomState = mainViewModel.bottomState.value
        return recordState == RecordState.Idle && showMenu == false && bottomState == BottomState.Main
    }

    protected open fun shouldDisableViews(): Boolean = true

    private fun handleViewEvent(event: ViewEvent) {
        // Events without a branch here are ignored.
        when (event) {
            is ViewEvent.Dismiss -> cancelRecording()
            is ViewEvent.OpenAlbum -> {
                // Where media location is needed, the gallery opens whether it is granted or not.
                if (CameraUtils.isAndroid10OrLater()) {
                    permissionHelper.requestPermission(
                        permission = "android.permission.ACCESS_MEDIA_LOCATION",
                        function = GalleryOpenLambda(this),
                        onDenied = GalleryLaunchAction(this),
                    )
                } else {
                    // Below Android 10 the gallery opens with no extra permission request.
                    GalleryLaunchAction(this).invoke()
                }
            }
            is ViewEvent.OpenCamera -> {
                // Toggles between 1 and 0, so each event flips the facing.
                cameraFacing = (cameraFacing + 1) % 2
                camera?.let { currentCamera ->
                    currentCamera.switchCamera(cameraFacing)
                }
            }

            is ViewEvent.Retry -> {
                // Video asks for the audio permissions; other tabs ask for the storage permissions
                // and run FaceArToggleLambda once they are granted.
                mainViewModel.updateLongPress(false)
                if (mainViewModel.shutterMode.value == HomeTab.Video) {
                    permissionHelper.requestPermissions(CameraUtils.getCameraAudioPermissions())
                } else {
                    permissionHelper.requestPermissions(CameraUtils.getCameraStoragePermissions(), function = FaceArToggleLambda())
                }
            }

            is ViewEvent.OnTouchFocusSingleTap -> {
                // With touch shot on, a tap starts or cancels the countdown instead of focusing,
                // and only while no recording is active. Otherwise the tap focuses at the touched
                // point, with focus sound 0 if enabled.
                if (preferenceStore?.getBoolean("pref_touch_shot_key", false) == true) {
                    val permissions = if (mainViewModel.shutterMode.value == HomeTab.Video) CameraUtils.getCameraAudioPermissions() else CameraUtils.getCameraStoragePermissions()
                    permissionHelper.requestPermissions(permissions, function = {
                        val recordState = mainViewModel.recordingState.value
                        if (recordState == RecordState.Idle) {
                            val countDownTimer = mainViewModel.countDownTimer.value ?: false
                            if (!countDownTimer) {
                                mainViewModel.updateCountDownTimer(true)
                            } else {
                                mainViewModel.updateCountDownTimer(false)
                                mainViewModel.updateCountDownTimerValue(0)
                            }
                        }
                    })
                } else {
                    if (preferenceStore?.getBoolean("pref_camera_focusvoice_key", false) == true) {
                        ensureFocusFeedback()
                        focusFeedback?.play(0)
                    }
                    camera?.focusAt(event.offset.x.toInt(), event.offset.y.toInt())
                }
            }

            is ViewEvent.OnSelectedFilter -> {
                val filter = event.filter
                // A remote filter that is not downloaded is only queued for download;
                // selectLutFilter would ignore it until it is downloaded.
                if (filter?.isRemoted() == true && !filter.isDownloaded) {
                    downloadLutFilter(filter)
                } else selectLutFilter(filter)
            }

            is ViewEvent.OnSelectedAdorn -> {
                // A null adorn fails the == false test, so it reaches selectAdorn and clears the
                // current adorn.
                if (event.adorn?.isDownloaded == false) {
                    downloadAdorn(event.adorn)
                } else {
                    selectAdorn(event.adorn)
                }
            }

            is ViewEvent.OnSelectFlashTypeClicked -> {
                // The return leaves handleViewEvent entirely when there is no camera, parameters
                // or characteristics. Cameras without a flash keep their parameters unchanged.
                val params = camera?.getParameters() ?: return
                val mCameraInfo = camera?.getCharacteristics() ?: return
                if (mCameraInfo.hasFlash()) {
                    val flashMode = event.selectFlashType.getFlashMode()
                    params.setFlashMode(CameraUtils.flashModeFromOrdinal(flashMode))
                    camera?.setParameters(params)
                }
            }

            else -> Unit
        }
    }

    /**
     * Called both from onRendererReady and from applyPreviewSize, so whichever comes second starts
     * the preview. A replaced size uses restartPreview; otherwise startPreview. Both use photo
     * mode.
     */
    private fun updateCameraControls() {
        if (surfaceReady && rendererReady) {
            if (photoModeFlag) {
                camera?.restartPreview(false, CooCamera.CaptureMode.PHOTO)
            } else {
                camera?.startPreview(false, CooCamera.CaptureMode.PHOTO)
            }
        }
    }

    /**
     * The view model is told about pauses and resumes only while a recording is not idle.
     */
    private fun updateCameraLifeCycleState(isCancelRecord: Boolean) {
        if (mainViewModel.recordingState.value != RecordState.Idle) {
            mainViewModel.updateCameraLifeCycle(isCancelRecord)
        }
    }

    private fun observeViewModel() {
        mainViewModel.recordingState.observe(this@CameraActivity) {
            when (it) {
                // A paused recorder is resumed first. Recording then goes through the audio
                // permission request, with recordingStateListener running on grant.
                RecordState.Recording -> {
                    if (RecorderState.isPaused()) {
                        recorderControl?.resume()
                    }
                    permissionHelper.requestPermissions(
                        CameraUtils.getCameraAudioPermissions(),
                        function = recordingStateListener,
                    )
                }

                RecordState.Paused -> {
                    // Only a recorder that is actually recording is paused, after the codec flag
                    // is set to false.
                    if (RecorderState.isRecording()) {
                        mainViewModel.updateRecordCodec(false)
                        recorderControl?.pause()
                    }
                }

                RecordState.Idle -> {
                    val keepRecording = mainViewModel.keepRecording.value ?: false
                    // FaceAr stops feeding frames either way. The recorder is left running when
                    // keepRecording is set; a cancel (its flag raised around this change) drops
                    // the recording, a stop keeps it.
                    if (!RecorderState.isStopped()) {
                        FaceAr.getInstance().endRecording()
                        if (!keepRecording) {
                            if (mainViewModel.cancelRecord.value == true) cancelRecording() else recorderControl?.stop()
                        }
                    }
                }

                RecordState.Revert -> {
                    // Reverts the recorder and clears the revert flag so the next revert needs a
                    // new request.
                    recorderControl?.revert()
                    mainViewModel.updateRevertReady(false)
                }

                else -> {}
            }
        }

        mainViewModel.startVideo.observe(this@CameraActivity) {
            recordingStateListener(it)
        }

        // Same rule as the filter event: remote filters that are not yet downloaded are queued,
        // and everything else goes to selection.
        mainViewModel.lutFilter.observe(this@CameraActivity) {
            if (it?.isRemoted() == true && !it.isDownloaded) {
                downloadLutFilter(it)
            } else {
                selectLutFilter(it)
            }
        }

        mainViewModel.adorn.observe(this@CameraActivity) {
            // A null adorn goes to selectAdorn and clears the selection.
            if (it != null && !it.isDownloaded) {
                downloadAdorn(it)
            } else {
                selectAdorn(it)
            }
        }

        mainViewModel.lutFilterSlide.observe(this@CameraActivity) {
            zoomLevel = it
        }

        mainViewModel.exposureCompensation.observe(this@CameraActivity) {
            if (zoomLevel != it.toFloat()) {
                zoomLevel = it.toFloat()
            }
        }

        mainViewModel.zoomValue.observe(this@CameraActivity) {
            // Each zoom value goes straight to the camera parameters.
            setZoom(it)
        }

        mainViewModel.countDownTimerValue.observe(this@CameraActivity) {
            val countdownSoundEnabled = preferenceStore?.getBoolean("pref_camera_timer_sound_key", false)
                ?: false
            // With timer sounds on, a value of 1 beeps once, 2 or 3 beep twice, and 0 or values
            // above 3 stay silent.
            if (countdownSoundEnabled && it != 0) {
                if (it == 1) {
                    countdownSound?.playBeep(CountdownSound.BeepType.BeepOnce)
                } else if (it <= 3) {
                    countdownSound?.playBeep(CountdownSound.BeepType.BeepTwice)
                }
            }
        }
    }

    /**
     * Null clears the selection. A different adorn replaces the current one only once downloaded;
     * one that is not downloaded leaves the previous selection in place.
     */
    private fun selectAdorn(newAdorn: Adorn?) {
        if (newAdorn == null) {
            selectedAdorn = newAdorn
        } else if (selectedAdorn != newAdorn && newAdorn.isDownloaded) {
            selectedAdorn = newAdorn
        }
    }

    /**
     * Same rule as selectAdorn: null clears, and only a different downloaded filter replaces the
     * current one.
     */
    private fun selectLutFilter(newLutFilter: LutFilter?) {
        if (newLutFilter == null) {
            selectedLut = newLutFilter
        } else if (selectedLut != newLutFilter && newLutFilter.isDownloaded) {
            selectedLut = newLutFilter
        }
    }

    private fun openPreviewUri(pendingUri: Uri, isVideo: Boolean, previewIntent: Intent) {
        // The viewfinder offset and translate state go along so the preview screen can lay out
        // like the camera screen, with 0 and false as defaults.
        val mTranslateY = mainViewModel.transformViewFinderY.value ?: 0
        val translateState = mainViewModel.camFinderTrans.value ?: false
        previewIntent.data = pendingUri
        previewIntent.putExtra("translateState", translateState)
        previewIntent.putExtra("transY", mTranslateY)
        previewIntent.putExtra("isVideo", isVideo)
        startActivity(previewIntent)
    }

    /**
     * Needs a camera, its characteristics and the preference store; without any of them nothing is
     * applied.
     */
    fun updatePreferenceAndFlash() {
        val mCamera = camera ?: return
        val mCameraInfo = mCamera.getCharacteristics() ?: return
        val mPreferenceDataStore = preferenceStore ?: return
        mainViewModel.applyCameraFlash(mCameraInfo, camera, mPreferenceDataStore, cameraFacing)
    }

    /**
     * Refreshes the default settings group for the current camera's id; it returns early under the
     * same conditions as updatePreferenceAndFlash.
     */
    fun updatePreferenceGroupState() {
        val mCamera = camera ?: return
        val mCameraInfo = mCamera.getCharacteristics() ?: return
        val mPreferenceDataStore = preferenceStore ?: return
        mainViewModel.updatePreferenceGroup(SettingsGroup.DEFAULT, mCameraInfo.cameraId, mCameraInfo, camera, mPreferenceDataStore)
    }

    private fun downloadLutFilter(lutFilter: LutFilter?) {
        // Repeats the caller's test, so only remote filters that are not downloaded are queued
        // with WorkManager.
        if (lutFilter?.isRemoted() == true && !lutFilter.isDownloaded) {
            val workManager = WorkManager.getInstance(applicationContext)
            workManager.downloadLutFilter(lutFilter, applicationContext)
        }
    }

    private fun downloadAdorn(adorn: Adorn?) {
        if (adorn != null && !adorn.isDownloaded) {
            val workManager = WorkManager.getInstance(applicationContext)
            workManager.downloadAdorn(adorn, applicationContext)
        }
    }

    /**
     * A first size after the sentinel is stored and starts the preview. A different size replaces
     * an existing one, clears previewReady and leads to a restart. The same size again changes
     * nothing and calls startPreview once more. Sizes are compared with compareTo.
     */
    private fun applyPreviewSize(size: CameraSize) {
        var sizeChanged = true
        // Set on every call, which marks that a size has been chosen, the condition
        // updateCameraControls pairs with rendererReady.
        surfaceReady = true
        if (previewSize != DEFAULT_SIZE && previewSize.compareTo(size) != 0) {
            previewReady = false
            previewSize = size
        } else {
            if (previewSize == DEFAULT_SIZE) {
                previewSize = size
            }
            sizeChanged = false
        }
        photoModeFlag = sizeChanged
        updateCameraControls()
    }

    /**
     * Only Recording and Paused are moved to Idle, which leads the observer to stop or cancel the
     * recorder.
     */
    private fun resetRecordingState() {
        val currentState = mainViewModel.recordingState.value
        if (currentState == RecordState.Recording || currentState == RecordState.Paused) {
            mainViewModel.updateRecordingState(RecordState.Idle)
        }
    }
}
