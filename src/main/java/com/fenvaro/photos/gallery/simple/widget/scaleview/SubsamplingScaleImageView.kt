package com.fenvaro.photos.gallery.simple.widget.scaleview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import androidx.exifinterface.media.ExifInterface
import java.util.concurrent.Executors

/**
 * The detail screen's zoomable picture. The picture is decoded off the main thread, sampled down
 * to at most the screen's size (at the minimum dpi asked for) and turned by its Exif orientation
 * when the orientation is -1; a double tap zooms in by the double-tap scale and back out.
 */
class SubsamplingScaleImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    interface OnImageEventListener {
        fun onImageLoadError(e: Exception)
        fun onImageLoaded()
    }

    interface OnDoubleTapClickListener {
        fun onDoubleTapClick()
    }

    private var orientation = 0
    private var minimumDpi = 160
    private var doubleTapZoomScale = 2f
    private var zoomEnabled = true
    private var quickScaleEnabled = true
    private var zoomedIn = false
    private var bitmap: Bitmap? = null
    private var imageEventListener: OnImageEventListener? = null
    private var doubleTapListener: OnDoubleTapClickListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = performClick()

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (zoomEnabled && quickScaleEnabled) {
                zoomedIn = !zoomedIn
                val scale = if (zoomedIn) doubleTapZoomScale else 1f
                scaleX = scale
                scaleY = scale
            }
            doubleTapListener?.onDoubleTapClick()
            return true
        }
    })

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    /** -1 reads the picture's Exif orientation; 0, 90, 180 and 270 turn it by that much. */
    fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    fun setMinimumTileDpi(dpi: Int) {}

    fun setMinimumDpi(dpi: Int) {
        minimumDpi = dpi
    }

    fun setDoubleTapZoomScale(scale: Float) {
        doubleTapZoomScale = scale
    }

    fun setZoomEnabled(enabled: Boolean) {
        zoomEnabled = enabled
        if (!enabled) resetZoom()
    }

    fun setQuickScaleEnabled(enabled: Boolean) {
        quickScaleEnabled = enabled
    }

    fun isZoomedIn(): Boolean = zoomedIn

    fun setOnImageEventListener(listener: OnImageEventListener?) {
        imageEventListener = listener
    }

    fun setOnDoubleTapClickListener(listener: OnDoubleTapClickListener?) {
        doubleTapListener = listener
    }

    fun setImage(source: Source) {
        val resolver = context.applicationContext.contentResolver
        val metrics = resources.displayMetrics
        val maxSide = maxOf(metrics.widthPixels, metrics.heightPixels) * minOf(1f, minimumDpi / 160f * 2f)
        decoder.execute {
            try {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                resolver.openInputStream(source.uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
                var sample = 1
                while (maxOf(bounds.outWidth, bounds.outHeight) / sample > maxSide && maxSide > 0) sample *= 2
                val decoded = resolver.openInputStream(source.uri)?.use {
                    BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
                } ?: throw IllegalStateException("cannot decode ${source.uri}")
                val degrees = if (orientation == -1) {
                    resolver.openInputStream(source.uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
                } else orientation
                mainHandler.post {
                    bitmap = decoded
                    setImageBitmap(decoded)
                    rotation = degrees.toFloat()
                    imageEventListener?.onImageLoaded()
                }
            } catch (e: Exception) {
                mainHandler.post { imageEventListener?.onImageLoadError(e) }
            }
        }
    }

    /** Drops the decoded picture. */
    fun recycle() {
        setImageDrawable(null)
        bitmap = null
        resetZoom()
    }

    private fun resetZoom() {
        zoomedIn = false
        scaleX = 1f
        scaleY = 1f
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)
    }

    private companion object {
        val decoder = Executors.newSingleThreadExecutor()
    }
}
