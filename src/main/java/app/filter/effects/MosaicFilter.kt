/*
 * Paints a mosaic or filtered effect onto a bitmap only where the user's brush strokes fall.
 * drawMosaic builds an effect layer with applySmoothLayer, choosing by the step's position among
 * three sources. These are a pixelated downscale from scaleForMosaic, a filter-engine result, or
 * an image decoded from a file. drawMosaic then draws the strokes as coverage in an offscreen
 * layer and draws the effect layer through it with SRC_IN. Finally it restores the layer onto the
 * bitmap, which is changed in place and returned.
 */
package app.filter.effects

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.text.TextUtils
import android.util.JsonWriter
import app.filter.FilterItem
import app.filter.SketchFilterItem
import app.imageprocess.FilterEngine
import editor.history.HistoryStep
import editor.history.SmoothItem
import kotlin.math.roundToInt

class MosaicFilter:FilterItem() {
    /**
     * Target size in pixels of one mosaic cell once the small image is scaled back up.
     */
    private val baseSize = 32f

    /**
     * Values compared with SmoothItem.position; positions above typeB pick an image file instead.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class MosaicTypeAnnotation {
        companion object MosaicTypes {
            val typeA = 0
            val typeC = 1
            val typeB = 2
        }
    }

    /**
     * Writes no parameters.
     */
    override fun writeParameters(writer: JsonWriter?) {

    }

    /**
     * 对原图像进行缩小操作
     */
    private fun scaleForMosaic(bitmap: Bitmap?, mosaicWidth: Int, mosaicHeight: Int): Bitmap? {
        var smallBitmap: Bitmap? = null
        if (bitmap != null) {
            // drawMosaic passes the bitmap's own size, so sampleSize is 1 and a 1080x1920 bitmap
            // becomes 34x60 (1080/32 rounds to 34). Each side is at least 8, and scaling without
            // filtering keeps hard cell edges.
            val sampleSize: Float = (bitmap.width.toFloat() / mosaicWidth).coerceAtLeast(
                bitmap.height.toFloat() / mosaicHeight
            )
            val smallWidth: Int = (bitmap.width / baseSize / sampleSize).roundToInt()
            val smallHeight: Int = (bitmap.height / baseSize / sampleSize).roundToInt()
            smallBitmap =
                Bitmap.createScaledBitmap(bitmap, smallWidth.coerceAtLeast(8), smallHeight.coerceAtLeast(8), false)
        }
        return smallBitmap
    }

    /**
     * 根据马赛克类型生成不同的马赛克图层
     */
    private fun applySmoothLayer(result:Bitmap,smoothItem:SmoothItem,mosaicWidth:Int,mosaicHeight:Int,filterManager: FilterEngine,filterItem:SketchFilterItem):Bitmap{
        var bitmap:Bitmap
        when {
            // Falls back to result when the path is empty or the file cannot be decoded, so the
            // layer can be the target bitmap itself.
            smoothItem.position > MosaicTypeAnnotation.typeB -> {
                bitmap = result
                if (!TextUtils.isEmpty(smoothItem.path)) {
                    bitmap = BitmapFactory.decodeFile(smoothItem.path) ?: result
                }
            }
            smoothItem.position == MosaicTypeAnnotation.typeA -> {
                // The !! holds because scaleForMosaic returns null only for a null input.
                bitmap = scaleForMosaic(result, mosaicWidth, mosaicHeight)!!
            }//生成像素马赛克图层
            smoothItem.position == MosaicTypeAnnotation.typeC -> {
                // The typeC and typeB branches run the filter engine on a copy, so the canvas
                // target bitmap is never handed to the engine.
                val cartoonBitmap = result.copy(result.config, true)
                bitmap = filterManager.applyFilter(
                    filterItem,
                    cartoonBitmap
                )
            }
            smoothItem.position == MosaicTypeAnnotation.typeB -> {
                val copyBitmap = result.copy(result.config, true)
                bitmap = filterManager.applyFilter(filterItem, copyBitmap)
            }
            else -> {
                // Negative positions land here.
                bitmap = result
                if (!TextUtils.isEmpty(smoothItem.path)) {
                    bitmap = BitmapFactory.decodeFile(smoothItem.path)
                }
            }
        }
        return bitmap
    }

    /**
     * 生成马赛克效果图像
     */
    fun drawMosaic(stepItem: HistoryStep,bitmap:Bitmap,filterManager: FilterEngine):Bitmap{
        val sketchFilterItem = stepItem.gpuParameter
        // With no GPU parameters the bitmap is returned untouched.
        if(sketchFilterItem!=null) {
            val smoothItem = stepItem.smoothItem
            /**
             * 画笔类型
             */
            val mosaicStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
            mosaicStrokePaint.strokeCap = Paint.Cap.ROUND
            mosaicStrokePaint.strokeJoin = Paint.Join.ROUND
            mosaicStrokePaint.style = Paint.Style.STROKE

            /**
             * 图片画笔工具
             */
            val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
            // Filtering is off so an upscaled mosaic keeps sharp cell edges.
            imagePaint.isFilterBitmap = false
            imagePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

            val canvas =Canvas(bitmap)
            val mosaicWidth = bitmap.width
            val mosaicHeight = bitmap.height
            // Built before any stroke is drawn, from the bitmap's current pixels.
            val smoothLayerBitmap: Bitmap = applySmoothLayer(bitmap, smoothItem, mosaicWidth, mosaicHeight, filterManager, sketchFilterItem)
            val mosaicRect = RectF(0f, 0f, mosaicWidth.toFloat(), mosaicHeight.toFloat())
            // scaleX and scaleY map the smooth item's coordinate space to bitmap pixels;
            // mosaicScale and mosaicScale2 map view space to that space.
            val scaleX = mosaicWidth.toFloat() / smoothItem.width
            val scaleY = mosaicHeight.toFloat() / smoothItem.height
            val mosaicScale = smoothItem.width / smoothItem.viewWidth
            val mosaicScale2 = smoothItem.height / smoothItem.viewHeight
            val matrix = Matrix()
            matrix.postScale(scaleX, scaleY)
            // Strokes go into an offscreen layer so the CLEAR eraser and the later SRC_IN draw act
            // only on stroke coverage, not on the photo.
            var saveCount = canvas.saveLayer(mosaicRect, null, Canvas.ALL_SAVE_FLAG)
            // pathList must not be null. Paths are replayed in order, so an eraser removes
            // coverage only from strokes drawn before it.
            for (item in smoothItem.pathList!!) {
                if (item.isEraser) {
                    mosaicStrokePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                } else {
                    mosaicStrokePaint.xfermode = null
                }
                // The blur radius scales with view and bitmap scale, and no blur is set when
                // gradientWidth is zero or less.
                if (item.gradientWidth > 0) {
                    mosaicStrokePaint.maskFilter = BlurMaskFilter(
                        item.gradientWidth * item.viewScale * scaleX,
                        BlurMaskFilter.Blur.NORMAL
                    )
                } else {
                    mosaicStrokePaint.maskFilter = null
                }
                if (item.drawMode == StrokeModeHolder.strokeCode) {
                    // Only paths with drawMode 1 are drawn. Width example: size 20, viewScale 1.5
                    // and scaleX 2 give a 60 px stroke.
                    mosaicStrokePaint.strokeWidth = item.size * item.viewScale * scaleX
                    // Draws a copy mapped to bitmap coordinates; the stored path stays as it is.
                    val imagePath = Path()
                    item.lineImagePath.transform(matrix, imagePath)
                    canvas.drawPath(imagePath, mosaicStrokePaint)
                }
            }
            var mosaicBitmap: Bitmap = smoothLayerBitmap
            // Factor that makes the effect layer cover the view on its tighter side.
            val viewMosaicScale: Float = (smoothItem.viewWidth / mosaicBitmap.width).coerceAtLeast(
                smoothItem.viewHeight / mosaicBitmap.height
            )
            val rect: RectF = smoothItem.cropRect
            // A crop rect equal to the full item size means no crop.
            if (rect.width() == smoothItem.width && rect.height() == smoothItem.height) {
                // This indexed assignment calls RectF.set(left, top, right, bottom). Example: a
                // 34x60 layer, a 540x960 view and a 1080x1920 item and bitmap give viewMosaicScale
                // 16 and mosaicScale 2, so the rect spans 1088x1920.
                mosaicRect[0f, 0f, viewMosaicScale * scaleX * mosaicBitmap.width * mosaicScale] =
                    viewMosaicScale * scaleY * mosaicBitmap.height * mosaicScale2
                if (!mosaicBitmap.isRecycled) {
                    canvas.drawBitmap(mosaicBitmap, null, mosaicRect, imagePaint)
                }
            } else if (!mosaicBitmap.isRecycled) {
                val mosaicMatrix = Matrix()
                // Scales the layer to fill the bitmap on its tighter side, divided by scaleX and
                // scaleY because the final draw scales by them again. A 34x60 layer filling
                // 1080x1920 gives 32.
                val scaleTemp: Float = (1.0f * bitmap.width / mosaicBitmap.width).coerceAtLeast(
                    1.0f * bitmap.height / mosaicBitmap.height
                )
                mosaicMatrix.setScale(scaleTemp / scaleX, scaleTemp / scaleY)
                // The layer is drawn into a copy of the bitmap with SRC_IN, so it is kept only
                // where the copy has alpha.
                val cropMosaicBitmap = bitmap.copy(bitmap.config, true)
                val cropMosaicCanvas =
                    Canvas(cropMosaicBitmap)
                cropMosaicCanvas.drawBitmap(mosaicBitmap, mosaicMatrix, imagePaint)
                // From here mosaicBitmap refers to the copy, so the recycle below acts on the
                // copy.
                mosaicBitmap = cropMosaicBitmap
                canvas.drawBitmap(
                    mosaicBitmap,
                    matrix,
                    imagePaint
                )
            }
            canvas.restoreToCount(saveCount)
            // The identity check keeps the target bitmap from being recycled when the layer is the
            // bitmap itself.
            if (mosaicBitmap !== bitmap && !mosaicBitmap.isRecycled)
                mosaicBitmap.recycle()
        }
        return bitmap
    }
}
