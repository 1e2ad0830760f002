/*
 * Applies a filter-engine effect to a bitmap only inside brush strokes. drawSmoothed runs the
 * step's GPU parameters on a copy of the bitmap. It draws the stroke paths as blurred coverage in
 * an offscreen layer on the original. It then draws the filtered copy through that coverage with
 * SRC_IN and restores the layer onto the original, which is returned changed in place.
 */
package app.filter.effects

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.JsonWriter
import android.util.Log
import app.filter.FilterItem
import app.imageprocess.FilterEngine
import editor.history.HistoryStep

class SmootherFilter:FilterItem() {
    private val tag = "SmootherFilter"

    override fun writeParameters(writer: JsonWriter?) {

    }

    fun drawSmoothed(stepItem: HistoryStep,bitmap:Bitmap,filterManager: FilterEngine):Bitmap{
        try {
            // Working on a copy leaves the original pixels intact in unstroked areas.
            var showBitmap = bitmap.copy(bitmap.config, true)
            val filterParameters = stepItem.gpuParameter
            val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            // Without GPU parameters the copy is recycled and the bitmap comes back unchanged.
            if (filterParameters != null) {
                showBitmap = filterManager.applyFilter(
                    filterParameters,
                    showBitmap
                )
                val smoothItem = stepItem.smoothItem
                /*
         * 图片画笔工具
         */
                val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
                imagePaint.xfermode = xfermode

                /**
                 * 画笔类型
                 */
                val mosaicStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
                mosaicStrokePaint.strokeCap = Paint.Cap.ROUND
                mosaicStrokePaint.strokeJoin = Paint.Join.ROUND
                mosaicStrokePaint.style = Paint.Style.STROKE

                val viewWidth: Int = bitmap.width
                val viewHeight: Int = bitmap.height
                val canvas = Canvas(bitmap)
                val mosaicRect: RectF = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                val scaleX: Float = (bitmap.width.toFloat() / smoothItem.width)
                val scaleY: Float = (bitmap.height.toFloat() / smoothItem.height)
                // One blur radius, scaled to bitmap pixels, serves every stroke.
                mosaicStrokePaint.maskFilter = BlurMaskFilter(
                    smoothItem.gradientWidth * scaleX,
                    BlurMaskFilter.Blur.NORMAL
                )
                val matrix = Matrix()
                matrix.postScale(scaleX, scaleY)
                val saveCount = canvas.saveLayer(mosaicRect, null, Canvas.ALL_SAVE_FLAG)
                // Only drawMode 1 paths add coverage, and no eraser is handled here. Width
                // example: size 10, viewScale 2 and scaleX 1.5 give 30 px.
                for (item in smoothItem!!.pathList!!) {
                    if (item.drawMode == StrokeModeHolder.strokeCode) {
                        mosaicStrokePaint.strokeWidth = item.size * item.viewScale * scaleX
                        val imagePath = Path()
                        item.lineImagePath.transform(matrix, imagePath)
                        canvas.drawPath(imagePath, mosaicStrokePaint)
                    }
                }
                if (showBitmap != null && !showBitmap.isRecycled) {
                    // SRC_IN keeps filtered pixels only where strokes left coverage.
                    canvas.drawBitmap(showBitmap, Matrix(), imagePaint)
                }
                canvas.restoreToCount(saveCount)
            }
            if (showBitmap != null && !showBitmap.isRecycled) showBitmap.recycle()
        }catch (e:OutOfMemoryError){
            Log.e(tag,"OutOfMemoryError e=$e")
        }
        return bitmap
    }

}
