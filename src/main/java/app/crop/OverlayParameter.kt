/*
 * Holds the settings for an overlay layer as constructor properties with defaults: a blend
 * Xfermode, an image path, alpha 230, a 720 by 720 size, view size and scale factors, a rotation
 * degree, rectangles, a Matrix and a list of BrushStroke.
 */
package app.crop

import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.Xfermode
import android.util.JsonWriter

import app.filter.FilterItem

class OverlayParameter(
    private var xFermode: Xfermode? = null,
    var coverPath: String? = null,
    var alpha: Int = 230,
    val isMultiple: Boolean = false,
    var width: Float = 720f,
    var height: Float = 720f,
    var viewWidth: Float = 1f,
    var viewHeight: Float = 1f,
    var degree: Float = 0f,
    var index: Int = 0,
    var rect: RectF = RectF(),
    var viewScaleX: Float = 1f,
    var viewScaleY: Float = 1f,
    var cropRect: RectF = RectF(),
    var bitmapMatrix: Matrix = Matrix(),
    var pathList: List<BrushStroke> = ArrayList()
) : FilterItem() {

    override fun writeParameters(writer: JsonWriter?) {
    }

}
