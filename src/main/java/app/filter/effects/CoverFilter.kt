/*
 * Overlays a cover image on a bitmap, then lets painted strokes bring back the pixels the bitmap
 * had before the cover was drawn. applyCover loads the cover through the supplied Glide builder at
 * the stored size. It blends the cover in with the mode picked from xfermodes, rotated into place.
 * It then passes drawStrokes a snapshot of the bitmap taken before the cover was drawn.
 * drawStrokes builds stroke coverage in offscreen layers and uses it to stamp that snapshot back
 * on top. The bitmap argument is drawn on in place, so it must be mutable.
 */
package app.filter.effects

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Xfermode
import android.util.JsonWriter
import app.crop.BrushStroke
import app.filter.FilterItem
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import editor.history.HistoryStep

class CoverFilter(context: Context):FilterItem() {
    private val tag="CoverFilter"
    /**
     * Indexed by the cover's index, 0 to 6. Slot 0 is null, which leaves the paint at its default
     * source-over blending, and an index outside the array throws.
     */
    private val xfermodes = arrayOf<Xfermode?>(
        null,
        PorterDuffXfermode(PorterDuff.Mode.SCREEN),
        PorterDuffXfermode(PorterDuff.Mode.LIGHTEN),
        PorterDuffXfermode(PorterDuff.Mode.DARKEN),
        PorterDuffXfermode(PorterDuff.Mode.OVERLAY),
        PorterDuffXfermode(PorterDuff.Mode.ADD),
        PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
    )
    /**
     * Replaced on every applyCover call with a size override taken from the cover's width and
     * height.
     */
    private var previewRequest: RequestOptions? = null

    /**
     * Values compared with each BrushStroke.drawMode: 0 removes coverage and 1 adds it, and
     * drawStrokes skips any other value.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class StrokeModeAnnotation {
        companion object StrokeModeValues {
            val noneValue = 0
            val strokeValue = 1
        }
    }

    /**
     * Writes no parameters.
     */
    override fun writeParameters(writer: JsonWriter?) {

    }

    /**
     * 把笔记绘制到cover图层上
     */
    private fun drawStrokes(bitmap: Bitmap, canvas: Canvas, strokeList: List<BrushStroke>) {
        // Draws the snapshot with SRC_IN, keeping its pixels only where the layer already holds
        // stroke coverage, scaled by that coverage's alpha.
        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        strokePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        strokePaint.isAntiAlias = true
        val strokeModePaint = Paint()
        strokeModePaint.style = Paint.Style.STROKE //必须为STROKE
        strokeModePaint.isAntiAlias = true
        strokeModePaint.isDither = true
        strokeModePaint.strokeJoin = Paint.Join.ROUND
        // The red is never seen; only the alpha the strokes leave in the layer matters to the
        // SRC_IN draw.
        strokeModePaint.color = Color.RED
        strokeModePaint.strokeCap = Paint.Cap.ROUND
        val noneModePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        noneModePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        noneModePaint.isAntiAlias = true
        noneModePaint.isDither = true
        noneModePaint.style = Paint.Style.STROKE //必须为STROKE
        noneModePaint.strokeJoin = Paint.Join.ROUND
        val bitmapRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        // The loops and the snapshot draw go into offscreen layers, so CLEAR and SRC_IN act on
        // those layers and not on the cover already on the canvas.
        val saveCount = canvas.saveLayer(bitmapRect, null)
        //先遍历none模式的笔记
        for (item in strokeList) {
            // In the outer layer, none-mode strokes are cleared before the inner layer opens; each
            // stroke's blur softens its edge by its gradientWidth.
            noneModePaint.maskFilter = BlurMaskFilter(
                item.gradientWidth,
                BlurMaskFilter.Blur.NORMAL
            )
            noneModePaint.strokeWidth = item.size
            if (item.drawMode == StrokeModeAnnotation.noneValue) {
                canvas.drawPath(item.linePath, noneModePaint)
            }
        }
        // Strokes are replayed in list order, so a none-mode stroke removes coverage laid down by
        // earlier stroke-mode strokes but not by later ones.
        val saveCount2 = canvas.saveLayer(bitmapRect, null)
        for (item in strokeList) {
            if (item.drawMode == StrokeModeAnnotation.strokeValue) {
                strokeModePaint.style = Paint.Style.STROKE
                strokeModePaint.maskFilter = BlurMaskFilter(
                    item.gradientWidth,
                    BlurMaskFilter.Blur.NORMAL
                )
                strokeModePaint.strokeWidth = item.size
                canvas.drawPath(item.linePath, strokeModePaint)
            } else if (item.drawMode == StrokeModeAnnotation.noneValue) {
                noneModePaint.maskFilter = BlurMaskFilter(
                    item.gradientWidth,
                    BlurMaskFilter.Blur.NORMAL
                )
                noneModePaint.strokeWidth = item.size
                canvas.drawPath(item.linePath, noneModePaint)
            }
        }
        canvas.drawBitmap(bitmap, Matrix(), strokePaint)
        canvas.restoreToCount(saveCount2)
        // Restoring to the first save count pops both layers and composites the result onto the
        // canvas over the cover.
        canvas.restoreToCount(saveCount)
    }

    fun applyCover(bitmap: Bitmap?,stepItems:HistoryStep,previewGlideReqBuilder:RequestBuilder<Bitmap>) {
        val coverItem = stepItems.coverParameter
        // Nothing is drawn when the step has no cover parameters or no cover path.
        if (coverItem?.coverPath != null) {
            previewRequest =  RequestOptions().override(coverItem.width.toInt(), coverItem.height.toInt())
            val item = previewGlideReqBuilder.load(coverItem?.coverPath)
            val future =
                item!!.apply(previewRequest!!)!!.submit()
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.xfermode = xfermodes[coverItem.index]

            paint.isAntiAlias = true
            // Alpha is applied only when isMultiple is false; otherwise the paint keeps full
            // opacity.
            if (!coverItem.isMultiple)
                paint.alpha = coverItem.alpha

            // get() blocks until Glide finishes loading, so this must run off the main thread, and
            // a failed load makes it throw.
            val showBitmap = future.get()
            if (bitmap != null) {
                // Copied before anything is drawn, this snapshot holds the pre-cover pixels that
                // drawStrokes reveals again.
                val coverBitmap = bitmap.copy(bitmap.config, true)
                val canvas = Canvas(bitmap)
                // Maps view coordinates to bitmap pixels: a 2000 px wide bitmap edited in a 1000
                // px wide view gives 2. The crop offset is added after scaling, so it stays in
                // bitmap pixels.
                val scaleX = bitmap.width / coverItem.viewWidth
                val scaleY = bitmap.height / coverItem.viewHeight
                val offsetX = coverItem.cropRect.left.toFloat()
                val offsetY = coverItem.cropRect.top.toFloat()
                val matrix = Matrix()
                matrix.postScale(scaleX, scaleY)
                matrix.postTranslate(offsetX, offsetY)

                val destRect = RectF()
                matrix.mapRect(destRect, coverItem.rect)
                // Rotating about the destination centre turns the cover in place, and rotating
                // back afterwards keeps the strokes unrotated.
                canvas.rotate(coverItem.degree, destRect.centerX(), destRect.centerY())
                if (!showBitmap.isRecycled)
                    canvas.drawBitmap(showBitmap, null, destRect, paint)
                canvas.rotate(-coverItem.degree, destRect.centerX(), destRect.centerY())

                if (null != coverItem.pathList && coverItem.pathList!!.size > 0) {
                    drawStrokes(coverBitmap, canvas, coverItem.pathList!!)
                }


                if (showBitmap != null && !showBitmap.isRecycled){
                    showBitmap.recycle()
                }
            }
        }
    }
}
