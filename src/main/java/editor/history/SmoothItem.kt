/*
 * Carries the settings of a smoothing edit as a FilterItem: strength, mode, brush strokes, output
 * and view sizes, scales and crop rect.
 */
package editor.history

import android.graphics.RectF
import android.util.JsonWriter
import app.crop.BrushStroke
import app.filter.FilterItem

class SmoothItem(
    var id: EditHistory.EditTool = EditHistory.EditTool.ORIGIN,
    var smoothStrength: Float = 0f,
    var isAuto: Boolean = true,
    var smoothMode: Int = 0,
    val pathList: MutableList<BrushStroke>? = mutableListOf(),
    var gradientWidth: Float = 10f,
    var width: Float = 720f,
    var height: Float = 1080f,
    var scaleX: Float = 1f,
    var scaleY: Float = 1f,
    var viewWidth: Float = 1f,
    var viewHeight: Float = 1f,
    var viewScale: Float = 1.0f,
    var position: Int = 0,
    var path: String = "",
    var cropRect: RectF = RectF()
) : FilterItem() {

    /**
     * pathList is a val, so its strokes are replaced in place and the list reference stays the
     * same.
     */
    fun setPathList(list: List<BrushStroke>) {
        pathList!!.clear()
        pathList!!.addAll(list)
    }

    override fun writeParameters(writer: JsonWriter?) {
    }
}
