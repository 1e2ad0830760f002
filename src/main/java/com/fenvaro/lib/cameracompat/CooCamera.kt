package com.fenvaro.lib.cameracompat

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.io.IOException
import kotlin.math.abs

/**
 * Drives one camera through android.hardware.Camera for the activity it is registered with: it opens
 * the camera on resume and closes it on pause, shows the preview on the SurfaceTexture the
 * [UICallback] hands out, and takes pictures, zooms, focuses and switches cameras on request.
 * Facing follows the callers: 0 is the front camera, 1 the back camera. The camera is driven from
 * the main thread: the preview calls that the renderer's and the size loader's threads make are
 * handed to it.
 */
@Suppress("DEPRECATION")
class CooCamera private constructor(
    private val activity: AppCompatActivity,
    private val callback: UICallback,
) : DefaultLifecycleObserver {

    enum class CaptureMode { PHOTO, VIDEO }

    /** The preview the callback asks for; a size of 0 or less keeps the camera's own. */
    class PreviewParams(var width: Int, var height: Int, var format: Int)

    class CaptureParams(var width: Int, var height: Int, var format: Int, var rotation: Int)

    class RecordParams(var width: Int, var height: Int, var orientation: Int)

    /** The settings of the open camera; they take effect through [setParameters]. */
    class Parameters internal constructor(internal val raw: Camera.Parameters) {
        fun setZoom(step: Int) {
            if (raw.isZoomSupported) raw.zoom = step.coerceIn(0, raw.maxZoom)
        }

        fun getZoom(): Int = raw.zoom

        /** A mode the camera lacks is left out. */
        fun setFlashMode(mode: CameraCompat.FlashMode) {
            val value = mode.value ?: return
            if (raw.supportedFlashModes?.contains(value) == true) raw.flashMode = value
        }

        fun getFlashMode(): CameraCompat.FlashMode = CameraCompat.FlashMode.of(raw.flashMode)
    }

    interface UICallback {
        val context: Context
        fun onCameraCreated(camera: CooCamera?)
        fun onCameraOpened(cameraId: Int)
        fun onCameraConfigured(cameraId: Int)
        fun getPreviewSurface(): SurfaceTexture?
        fun onConfigurePreview(params: PreviewParams)
        fun onPreviewStarted()
        fun onPreviewSizeChanged(width: Int, height: Int)
        fun onShutter()
        fun onPictureTaken(data: ByteArray?, format: Int)
        fun onCaptureParams(params: CaptureParams)
        fun onRecordParams(params: RecordParams)
        fun onRecordingChanged(recording: Boolean)
        fun onFocusChanged(focused: Boolean)
        fun onCameraStateChanged(enabled: Boolean)
        fun onCameraClosed(camera: CooCamera?)
        fun getCameraFacing(): Int
        fun getDeviceOrientation(): Int
        fun getFocusOverlay(): FocusOverlay.Indicator
        fun getPreviewRect(): Rect
        fun isMirrorEnabled(): Boolean
        fun getOrientation(): Int = getDeviceOrientation()
    }

    private var camera: Camera? = null
    private var cameraId = -1
    private var facing = FACING_BACK
    private var capabilities: CameraCapabilities? = null
    private var previewEnabled = true
    private var previewing = false
    private var captureMode = CaptureMode.PHOTO

    val cameraParameters: Parameters?
        get() = getParameters()

    override fun onResume(owner: LifecycleOwner) {
        open(callback.getCameraFacing())
    }

    override fun onPause(owner: LifecycleOwner) {
        close()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
    }

    fun isOpened(): Boolean = camera != null

    fun isPreviewing(): Boolean = previewing

    fun getCharacteristics(): CameraCapabilities? = capabilities

    fun getParameters(): Parameters? = camera?.let { Parameters(it.parameters) }

    fun setParameters(parameters: Parameters) {
        camera?.parameters = parameters.raw
    }

    fun applyParameters(parameters: Parameters) = setParameters(parameters)

    /** Degrees to turn the preview of the camera with this facing for the current display. */
    fun getDisplayOrientation(facing: Int): Int {
        val id = findCameraId(facing)
        if (id < 0) return 0
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(id, info)
        val degrees = when (activity.windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - (info.orientation + degrees) % 360) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Hands [call] to the main thread when it comes from another one; true if it did. */
    private fun postedToMain(call: () -> Unit): Boolean {
        if (Looper.myLooper() == Looper.getMainLooper()) return false
        mainHandler.post(call)
        return true
    }

    /** Turns the preview off (it stops at once) or on (it starts as soon as a surface is there). */
    fun setPreviewEnabled(enabled: Boolean) {
        if (postedToMain { setPreviewEnabled(enabled) }) return
        previewEnabled = enabled
        if (!enabled) {
            stopPreview()
        } else if (camera != null && !previewing) {
            startPreview(false, captureMode)
        }
    }

    fun startPreview(restart: Boolean, mode: CaptureMode) {
        if (postedToMain { startPreview(restart, mode) }) return
        captureMode = mode
        val cam = camera ?: return
        if (previewing) {
            if (!restart) return
            stopPreview()
        }
        val parameters = cam.parameters
        val current = parameters.previewSize
        val requested = PreviewParams(current.width, current.height, parameters.previewFormat)
        // Configured before the surface is asked for: the screen sizes its viewfinder from the
        // new size, and hands out a surface again once the viewfinder has taken it.
        callback.onConfigurePreview(requested)
        val texture = callback.getPreviewSurface() ?: return
        val size = choosePreviewSize(parameters, requested.width, requested.height)
        parameters.setPreviewSize(size.width, size.height)
        cam.parameters = parameters
        try {
            cam.setPreviewTexture(texture)
        } catch (e: IOException) {
            Log.e(TAG, "setPreviewTexture failed", e)
            return
        }
        cam.startPreview()
        previewing = true
        callback.onPreviewSizeChanged(size.width, size.height)
        callback.onPreviewStarted()
    }

    fun restartPreview(restart: Boolean, mode: CaptureMode) = startPreview(true, mode)

    /** Takes a JPEG; the callback hears the shutter and then gets the bytes. The preview goes on. */
    fun takePicture() {
        val cam = camera ?: return
        if (!previewing) return
        val size = cam.parameters.pictureSize
        callback.onCaptureParams(CaptureParams(size.width, size.height, ImageFormat.JPEG, getDisplayOrientation(facing)))
        previewing = false
        cam.takePicture({ callback.onShutter() }, null) { data, _ ->
            callback.onPictureTaken(data, ImageFormat.JPEG)
            if (camera === cam && previewEnabled) startPreview(false, captureMode)
        }
    }

    /** Focuses on the point (x, y) of the preview and shows the progress on the focus overlay. */
    fun focusAt(x: Int, y: Int) {
        val cam = camera ?: return
        val indicator = callback.getFocusOverlay()
        indicator.showStart(x.toFloat(), y.toFloat())
        val parameters = cam.parameters
        val rect = callback.getPreviewRect()
        if (parameters.maxNumFocusAreas > 0 && rect.width() > 0 && rect.height() > 0) {
            // Focus areas are in the sensor's space (-1000 to 1000), before the preview's turn and,
            // for the front camera, its mirror; the tap is mapped back through both.
            val toPreview = Matrix().apply {
                setScale(if (facing == FACING_FRONT) -1f else 1f, 1f)
                postRotate(getDisplayOrientation(facing).toFloat())
                postScale(rect.width() / 2000f, rect.height() / 2000f)
                postTranslate(rect.exactCenterX(), rect.exactCenterY())
            }
            val point = floatArrayOf(x.toFloat(), y.toFloat())
            Matrix().also { toPreview.invert(it) }.mapPoints(point)
            val fx = point[0].toInt().coerceIn(-900, 900)
            val fy = point[1].toInt().coerceIn(-900, 900)
            parameters.focusAreas = listOf(Camera.Area(Rect(fx - 100, fy - 100, fx + 100, fy + 100), 1000))
            cam.parameters = parameters
        }
        try {
            cam.autoFocus { success, _ ->
                if (success) indicator.showSuccess() else indicator.showFail()
                callback.onFocusChanged(success)
            }
        } catch (e: RuntimeException) {
            indicator.showFail()
            callback.onFocusChanged(false)
        }
    }

    /** Closes the open camera and opens the one with the other facing (0 front, 1 back). */
    fun switchCamera(facing: Int) {
        close()
        open(facing)
    }

    private fun open(facing: Int) {
        if (camera != null) return
        val id = findCameraId(facing)
        val cam = try {
            if (id < 0) null else Camera.open(id)
        } catch (e: RuntimeException) {
            Log.e(TAG, "open camera $id failed", e)
            null
        }
        if (cam == null) {
            callback.onCameraStateChanged(false)
            return
        }
        camera = cam
        cameraId = id
        this.facing = facing
        capabilities = readCapabilities(id, cam.parameters)
        callback.onCameraOpened(id)
        callback.onCameraStateChanged(true)
        cam.setDisplayOrientation(getDisplayOrientation(facing))
        callback.onCameraConfigured(id)
        if (previewEnabled) startPreview(false, captureMode)
    }

    private fun stopPreview() {
        if (previewing) {
            camera?.stopPreview()
            previewing = false
        }
    }

    private fun close() {
        val cam = camera ?: return
        stopPreview()
        cam.release()
        camera = null
        callback.onCameraClosed(this)
        callback.onCameraStateChanged(false)
    }

    private fun readCapabilities(id: Int, parameters: Camera.Parameters): CameraCapabilities {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(id, info)
        val flashModes = parameters.supportedFlashModes.orEmpty().map { CameraCompat.FlashMode.of(it) }
            .filter { it != CameraCompat.FlashMode.NO_FLASH }
        return CameraCapabilities(
            id,
            parameters.supportedPictureSizes.orEmpty().map { CameraSize(it) }.toMutableList(),
            parameters.supportedPreviewSizes.orEmpty().map { CameraSize(it) },
            flashModes.ifEmpty { listOf(CameraCompat.FlashMode.NO_FLASH) },
            if (parameters.isZoomSupported) parameters.maxZoom else 0,
            info.orientation,
        )
    }

    /** The supported size equal to the request, else the nearest in ratio and then in area. */
    private fun choosePreviewSize(parameters: Camera.Parameters, width: Int, height: Int): CameraSize {
        val current = CameraSize(parameters.previewSize)
        if (width <= 0 || height <= 0) return current
        val sizes = parameters.supportedPreviewSizes.orEmpty().map { CameraSize(it) }
        if (sizes.isEmpty()) return current
        val long = maxOf(width, height)
        val short = minOf(width, height)
        val ratio = long.toDouble() / short
        return sizes.minWith(compareBy<CameraSize>(
            { abs(maxOf(it.width, it.height).toDouble() / minOf(it.width, it.height) - ratio) },
            { abs(it.width * it.height - long * short) },
        ))
    }

    companion object {
        private const val TAG = "CooCamera"
        const val FACING_FRONT = 0
        const val FACING_BACK = 1

        /** Watches [activity]'s lifecycle for [callback] and hands the new camera to it. */
        @JvmStatic
        fun register(activity: AppCompatActivity, callback: UICallback): CooCamera {
            val cooCamera = CooCamera(activity, callback)
            activity.lifecycle.addObserver(cooCamera)
            callback.onCameraCreated(cooCamera)
            return cooCamera
        }

        /** The id of the camera with this facing, else the first camera, else -1. */
        @JvmStatic
        fun findCameraId(facing: Int): Int {
            val wanted = if (facing == FACING_FRONT) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
            val count = Camera.getNumberOfCameras()
            val info = Camera.CameraInfo()
            for (id in 0 until count) {
                Camera.getCameraInfo(id, info)
                if (info.facing == wanted) return id
            }
            return if (count > 0) 0 else -1
        }
    }
}
