/*
 * Holds the geometry of a photo edit (quarter-turn rotation, free straighten angle, stretch
 * percentages, mirror mode, view and crop rectangles) and turns it into an android Matrix and a
 * cropped Bitmap. cropBitmap drives the whole path: computeRotatedBounds sizes the output,
 * computeMatrix and computeTransform build the transform, and fitCropRect can then shift it onto
 * the crop rectangle. computeRotatedBounds and computeTransform both reset and rebuild the one
 * matrix field. computeMatrix returns that field itself, so a later call overwrites a matrix a
 * caller still holds. writeParameters stores the settings through a JsonWriter.
 */
package app.crop

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.JsonWriter
import android.util.Log

import androidx.core.util.Pair

import app.filter.FilterItem

import java.util.Objects

/**
 * The defaults describe an unedited image: no rotation, straighten, stretch or mirror, and view
 * equal to crop.
 */
class CropParameter(
    private val isUse: Boolean = false,
    var rotation: RotationAngle = RotationAngle.ZERO,
    /**
     * 旋转角度；连续的float值。
     */
    var straighten: Float = 0f,

    var skewX: Float = 0f,
    var skewY: Float = 0f,

    var imageScale: Float = 1f,
    var stretchX: Int = 0,
    var stretchY: Int = 0,
    var mirror: MirrorMode = MirrorMode.NONE,
    /**
     * contains cropping rectangle in view x,y coords;一般此矩形跟图片的宽高相等的时候没有剪切动作。
     */
    var view: RectF = unitRect,
    /**
     * contains cropping rectangle in bitmap x,y coords;一般此矩形跟图片的宽高相等的时候没有剪切动作。
     */
    var crop: RectF = unitRect,


    /**
     * 由computeTransform计算的图像变换矩阵。
     */
    private val matrix: Matrix = Matrix(),
    private val bitmapMatrix: Matrix = Matrix(),

    private val resultPair: Pair<Matrix, RectF>? = Pair(matrix, crop),
    /**
     * 初始边界矩形。
     */
    var originBounds:RectF = RectF()
) : FilterItem() {

    private val type: String = "CropParameter"

    /**
     * unitRect is the default for both view and crop, so an instance built without bounds starts
     * with view equal to crop and reports no crop.
     */
    companion object {
        /**
         * A rectangle specifying the maximum bounds in coordinate space.
         */
        private var unitRect: RectF = RectF(0f, 0f, 1f, 1f)
    }


    /**
     * 对未旋转前的坐标点进行翻转
     *
     * @param matrix
     * @param px
     * @param py
     */
    private fun applyMirror(matrix: Matrix, px: Float, py: Float) {
        // The mirror is chosen in unrotated image terms, so at 90 or 270 degrees a horizontal flip
        // becomes vertical and vice versa; BOTH and NONE pass through unchanged.
        var effectiveMirror = mirror

        //检查真实的翻转方向;如果旋转90或270，在真实的坐标电信，旋转后，翻转水平与垂直要互换。
        if (effectiveMirror == MirrorMode.HORIZONTAL) {
            if (rotation.value() == 90 || rotation.value() == 270) effectiveMirror = MirrorMode.VERTICAL
        } else if (effectiveMirror == MirrorMode.VERTICAL) {
            if (rotation.value() == 90 || rotation.value() == 270) effectiveMirror = MirrorMode.HORIZONTAL
        }
        when (effectiveMirror) {
            MirrorMode.HORIZONTAL -> matrix.postScale(-1.0f, 1.0f, px, py) //x轴翻转
            MirrorMode.VERTICAL -> matrix.postScale(1.0f, -1.0f, px, py) //y轴翻转
            // Flipping both axes about (px, py) amounts to a half turn about that point.
            MirrorMode.BOTH -> {
                matrix.postScale(1.0f, -1.0f, px, py)
                matrix.postScale(-1.0f, 1.0f, px, py)
            }
            else -> {
            }
        }
    }

    /**
     * 按比例缩放crop矩形，并将matrix平移到该矩形的左上角
     *
     * @param matrix
     * @param straightCropRect
     * @return
     */
    private fun fitCropRect(matrix: Matrix, straightCropRect: RectF): RectF {
        //[w/w2,h/h2]
        val rect = RectF(crop)
        // scale converts view units into straightCropRect pixels and takes the smaller axis ratio.
        // E.g. a unit view and a 70.7-wide square give 70.7, so crop (0.2,0.2,0.8,0.8) maps to
        // about (14.1,14.1,56.6,56.6).
        val scale = (straightCropRect.width() / view.width()).coerceAtMost(straightCropRect.height() / view.height())

        val m = Matrix()
        m.setScale(scale, scale)
        m.mapRect(rect, crop)
        // Shifting the shared matrix by the mapped rect's top-left puts the crop area at the
        // bitmap origin, so a bitmap of the returned size holds exactly that area.
        matrix.postTranslate(-rect.left, -rect.top) //坐标偏移，位移到第一像限
        return rect
    }

    /**
     * @return Did the crop, rotation, straighten, mirror or stretch change.
     */
    fun isModified(): Boolean {
        // RectF compares by coordinates. Skew and imageScale do not count as modifications.
        return (view != crop
                || rotation != RotationAngle.ZERO
                || straighten != 0f
                || mirror != MirrorMode.NONE
                || stretchX != 0 || stretchY != 0)
    }

    /**
     * @return Did the crop rectangle change.
     */
    fun isCropped(): Boolean {
        return view != crop
    }

    fun reset() {
        rotation = RotationAngle.ZERO
        straighten = 0f
        mirror = MirrorMode.NONE
        stretchX = 0
        stretchY = 0
        skewX = 0f
        skewY = 0f
        imageScale = 1f
        // Unlike initBounds, this also clears skew and imageScale, and set() writes into the
        // existing RectF objects instead of replacing them.
        view.set(unitRect)
        crop.set(unitRect)
    }

    /**
     * 设置view与crop矩形(复制传入的值)。
     *
     * @param viewBounds
     * view area.
     * @param cropBounds
     * crop area.
     */
    fun setBounds(viewBounds: RectF?, cropBounds: RectF?) {
        // Fresh copies keep later edits of the caller's rectangles from reaching this object; a
        // null argument throws NullPointerException through !!.
        view = RectF(viewBounds!!.left, viewBounds.top, viewBounds.right, viewBounds.bottom)
        crop = RectF(cropBounds!!.left, cropBounds.top, cropBounds.right, cropBounds.bottom)
    }

    /**
     * 重置所有变换，并以c为crop矩形、v为view矩形。
     */
    fun initBounds(c: RectF, v: RectF) {
        // Skew values are kept as they were; only rotation, straighten, stretch, mirror,
        // imageScale and the rectangles are reset.
        rotation = RotationAngle.ZERO
        straighten=0f
        stretchX=0
        stretchY=0
        mirror= MirrorMode.NONE
        imageScale=1f
        view = RectF(v.left, v.top, v.right, v.bottom)
        crop = RectF(c.left, c.top, c.right, c.bottom)
    }

    /**
     * 计算拉伸后的矩阵，拉伸系数stretchX、stretchY为百分比，0表示不拉伸。
     *
     * @return
     */
    fun computeStretchMatrix(width:Int,height:Int, matrix: Matrix, stretchX:Int,stretchY:Int): Matrix {
        //从原图的四个角来计算拉伸后的四个位置（伸长100%=100;不动=0;缩短-50%=-50）
        val src = floatArrayOf(0f, 0f, width.toFloat(), 0f, width.toFloat(), height.toFloat(), 0f, height.toFloat()) //左上角开始，顺时针
        var dst: FloatArray? = null

        // Integer arithmetic truncates: stretchX 10 on width 200 gives 20 px, but stretchX 1 on
        // width 150 gives 150/100 = 1.
        val stretchScaleY = stretchY * height / 100
        val stretchScaleX = stretchX * width / 100

        // The sign pair picks the corner layout. E.g. width 200, height 100, stretchX 10, stretchY
        // 0 maps the corners to (0,0),(220,-20),(220,120),(0,100); with both stretches zero each
        // corner maps onto itself, giving identity.
        if (stretchScaleY >= 0 && stretchScaleX >= 0) {
            dst = FloatArray(8)
            dst[0] = 0f
            dst[1] = 0f

            dst[2] = (width + stretchScaleX).toFloat()
            dst[3] = (0 - stretchScaleX).toFloat()

            dst[4] = (width + stretchScaleY + stretchScaleX).toFloat()
            dst[5] = (height + stretchScaleY + stretchScaleX).toFloat()

            dst[6] = (-stretchScaleY).toFloat()
            dst[7] = (height + stretchScaleY).toFloat()
        } else if (stretchScaleY >= 0 && stretchScaleX < 0) {

            dst = FloatArray(8)
            dst[0] = 0f
            dst[1] = (0 + stretchScaleX).toFloat()

            dst[2] = width.toFloat()
            dst[3] = 0f

            dst[4] = (width + stretchScaleY).toFloat()
            dst[5] = (height + stretchScaleY).toFloat()

            dst[6] = (-stretchScaleY).toFloat()
            dst[7] = (height + stretchScaleY - stretchScaleX).toFloat()
        } else if (stretchScaleY < 0 && stretchScaleX >= 0) {
            dst = floatArrayOf(stretchScaleY.toFloat(), 0f, (width - stretchScaleY + stretchScaleX).toFloat(), (0 - stretchScaleX).toFloat(), (width + stretchScaleX).toFloat(), (height + stretchScaleX).toFloat(), 0f, height.toFloat())
        } else if (stretchScaleY < 0 && stretchScaleX < 0) {
            dst = floatArrayOf(stretchScaleY.toFloat(), (0 + stretchScaleX).toFloat(), (width - stretchScaleY).toFloat(), 0f, width.toFloat(), height.toFloat(), 0f, (height - stretchScaleX).toFloat())
        }

        if (dst != null) {
            // setPolyToPoly replaces the matrix's whole content, so anything posted to it before
            // is discarded. The four sign cases cover every input, so dst is always set here.
            matrix.setPolyToPoly(src, 0, dst, 0, 4)
        }

        return matrix
    }

    override fun writeParameters(writer: JsonWriter?) {
        // checkNotNull throws IllegalStateException for a null writer. A named member is written,
        // so the caller must have a JSON object open; skew and imageScale are not stored.
        checkNotNull(writer)

        writer.name("PARAMETER")
        writer.beginObject()
        writer.name("rotation")
        // Rotation goes out in degrees and mirror as the numeric code of its letter, which
        // MirrorMode.fromChar can map back once turned into a Char.
        writer.value(rotation.value().toLong())
        writer.name("straighten")
        writer.value(straighten.toDouble())
        writer.name("mirror")
        writer.value(mirror.value().code)
        //write stretch params
        writer.name("stretchX")
        writer.value(stretchX.toLong())
        writer.name("stretchY")
        writer.value(stretchY.toLong())

        //write crop info.
        writer.name("view")
        // Each rectangle is an array in left, top, right, bottom order.
        writer.beginArray()
        writer.value(view.left.toDouble())
        writer.value(view.top.toDouble())
        writer.value(view.right.toDouble())
        writer.value(view.bottom.toDouble())
        writer.endArray()
        writer.name("crop")
        writer.beginArray()
        writer.value(crop.left.toDouble())
        writer.value(crop.top.toDouble())
        writer.value(crop.right.toDouble())
        writer.value(crop.bottom.toDouble())
        writer.endArray()
        writer.endObject()
        Log.e("nsc", "doSerialize 11=$view crop=$crop")
    }

    /**
     * Returns null when bitmap is null or when allocation runs out of memory.
     */
    fun cropBitmap(bitmap: Bitmap?, isTrueCrop: Boolean): Bitmap? {
        var scaledBitmap: Bitmap? = null
        try {
            if (bitmap != null) {
                val w = bitmap.width
                val h = bitmap.height

                // This must run before computeMatrix: both rebuild the same matrix field, and the
                // bitmap is drawn with the later content.
                val cropRect = computeRotatedBounds(w, h)
                val matrix = computeMatrix(w.toFloat(), h.toFloat(), cropRect!!.width().toInt(), cropRect.height().toInt())
                //crop
                val r = if (isTrueCrop) fitCropRect(matrix!!, cropRect) else cropRect
                // Sizes truncate toward zero, e.g. 42.4 becomes 42.
                val newWidth = r.width().toInt()
                val newHeight = r.height().toInt()
                scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, bitmap.config)
                val canvas = Canvas(scaledBitmap!!)
                val paint = Paint()
                paint.isAntiAlias = true
                paint.isFilterBitmap = true
                paint.isDither = true
                canvas.drawBitmap(bitmap, matrix!!, paint)
            }
        } catch (e: OutOfMemoryError) {
            System.gc()
        }
        return scaledBitmap
    }

    /**
     * 更新Matrix
     *
     * @return
     */
    fun computeMatrix(bitmapWidth: Float, bitmapHeight: Float, viewWidth: Int, viewHeight: Int): Matrix? {
        // Origin-anchored rects make the canvas bounds equal to the output bitmap size; the result
        // is the matrix field, not a copy.
        val bitmapRect = RectF(0f, 0f, bitmapWidth, bitmapHeight) //bitmap rect
        val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        computeTransform(bitmapRect, viewRect)
        return matrix
    }

    /**
     * 将imageBounds内的图像映射到canvasBounds刚好能占满的大小
     *
     * @param imageBounds：图像区域
     * @param canvasBounds：适配区域
     * @return
     */
    fun computeTransform(imageBounds: RectF, canvasBounds: RectF): Matrix? {
        matrix.reset()

        //1.旋转
        matrix.postRotate(straighten, canvasBounds.centerX(), canvasBounds.centerY()) //for view coords, rotate center of the stage to fit scaled bitmap.

        //2.crop时的最终状态
        val cropRect = RectF()
        // This rotation serves only to put the bounding box of the rotated canvas into cropRect,
        // e.g. about 141.4x141.4 for a 100x100 canvas at 45 degrees. computeStretchMatrix then
        // replaces it.
        matrix.mapRect(cropRect, canvasBounds)

        //3.拉伸
        computeStretchMatrix(imageBounds.width().toInt(), imageBounds.height().toInt(), matrix, stretchX, stretchY)
        // Straighten is applied again after the stretch, this time around the image center.
        matrix.postRotate(straighten, imageBounds.centerX(), imageBounds.centerY()) //for bitmap coords,rotate centerX of the bitmap.

        //4.缩放到适合屏幕
        //fit model
        //根据view的  cropRect的宽高来计算所须的缩放系数，取最小的值表示完满显示
        imageScale = (cropRect.width() / imageBounds.width()).coerceAtMost(cropRect.height() / imageBounds.height())
        // imageScale is overwritten on every call with the smaller ratio so the whole image fits
        // cropRect. E.g. a 200x100 image into 141.4x141.4 gives min(0.707, 1.414) = 0.707.
        matrix.postScale(imageScale, imageScale, imageBounds.centerX(), imageBounds.centerY()) //for bitmap coords

        //5.镜像
        applyMirror(matrix, imageBounds.centerX(), imageBounds.centerY())

        //都等比例计算完成后，将此变换矩阵的位置更新一下,保持从中心点开始缩放/或显示
        val dx = cropRect.centerX() - imageBounds.centerX()
        val dy = cropRect.centerY() - imageBounds.centerY()
        // Scale and mirror pivot on the image center, so moving that center onto cropRect's center
        // keeps the result centered in the output.
        matrix.postTranslate(dx, dy)
        // bitmapMatrix keeps a copy of the finished transform.
        bitmapMatrix.set(matrix)
        return matrix
    }

    override fun toString(): String {
        if (mirror != null) {
            // mirror has a non-null type, so this branch returns. The empty first argument makes
            // the text start with a comma.
            return String.format("%s,rotation=%d,crop=%s,mirror=%s", "", rotation.value(), Objects.toString(crop), mirror.value())
        }
        return ""
    }

    fun computeRotatedBounds(bitmapWidth: Int, bitmapHeight: Int): RectF? {
        matrix.reset()
        //1.以图像中心为旋转中心
        val bitmapRect = RectF(0f, 0f, bitmapWidth.toFloat(), bitmapHeight.toFloat())
        matrix.setRotate(straighten, bitmapRect.centerX(), bitmapRect.centerY())

        //2.计算旋转后的矩形
        val cropRect = RectF()
        matrix.mapRect(cropRect, bitmapRect)

        //k=min(this.w/h,cw/ch)
        //3.针对旋转后的矩阵，将数据还原到原始状态，再计算缩放系数
        matrix.reset()
        // k undoes the growth of the bounds caused by rotating. E.g. 100x100 at 45 degrees gives
        // bounds 141.4 wide and k = 0.707, so the result is about (14.6,14.6,85.4,85.4); at 0
        // degrees k is 1 and the result equals the bitmap rect.
        val k = 1 / (cropRect.width() / bitmapRect.width()).coerceAtMost(cropRect.height() / bitmapRect.height())
        matrix.postScale(k, k, bitmapRect.centerX(), bitmapRect.centerY())

        //4.将原始图像映射到缩放后的矩形
        matrix.mapRect(cropRect, bitmapRect)

        return cropRect
    }
}
