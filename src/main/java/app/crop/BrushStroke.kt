package app.crop

/**
 * One brush stroke as drawn: linePath in view coordinates and lineImagePath in image coordinates,
 * with the width, draw mode, eraser flag, feather width (gradientWidth) and the view scale at
 * drawing time.
 */
class BrushStroke {
    var linePath: CropPath = CropPath(null)
    var lineImagePath: CropPath = CropPath(null)
    var size: Float = 0f
    var drawMode: Int = 0
    var isEraser: Boolean = false
    var gradientWidth: Float = 0f
    var viewScale: Float = 1f
}
