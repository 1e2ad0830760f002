/*
 * Edits four tone curves by touch and draws them onto a canvas: one combined RGB curve, and one
 * each for red, green and blue. setSize must come first. It stores the view size and padding and
 * builds the matrix that shrinks full-size drawing into the padded area, and onTouchEvent uses the
 * same padding to turn touches into 0..1 coordinates. Drags on the selected channel add, move or
 * remove points of its ToneCurve and report through CurveListener.onChanged. Lookup tables are
 * rebuilt from the curves on release and at most every 30 ms while dragging, then handed to
 * onTablesChanged.
 */
package com.fenvaro.media.matrix.proc.base

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.view.MotionEvent

class CurveEditor(
    private val options: Spline,
    private val callback: CurveListener
) {
    /**
     * One curve per channel, indexed by CurveChannel.ordinal, which is the same order as CHANNELS.
     */
    private var splines: Array<ToneCurve> = Array(CHANNELS.size) { ToneCurve() }
    var channel: CurveChannel = CurveChannel.RGB
    private var editingPoint: ControlPoint? = null
    /**
     * -1 means no point is held; the first move of a gesture sets it.
     */
    private var editingIndex = -1
    /**
     * Set after a drag removes a point, so the rest of that gesture is ignored until ACTION_UP.
     */
    private var ignoreTouches = false
    /**
     * Time of the last table rebuild during a drag; starting at 0 makes the first move rebuild at
     * once.
     */
    private var lastTouched: Long = 0
    private var width = 0
    private var height = 0
    private var edgePadding = 0
    /**
     * While true, draw paints nothing, but touches are still handled.
     */
    var isSuspended = false

    private val matrix = Matrix()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    init {
        resetSplines()
    }

    private val spline: ToneCurve
        get() = splines[channel.ordinal]

    /**
     * Draws 8 inner lines each way, giving 9 by 9 cells (width 900 gives stepX 100), then the
     * border, all through the padding matrix. The matrix is cleared afterwards so later drawing is
     * unscaled.
     */
    private fun drawGrid(canvas: Canvas) {
        paint.color = options.gridColor
        paint.strokeWidth = options.gridStrokeWidth
        paint.strokeCap = Paint.Cap.ROUND
        paint.style = Paint.Style.STROKE

        val w = width.toFloat()
        val h = height.toFloat()
        val gridCount = 9f
        val stepY = h / gridCount
        val stepX = w / gridCount

        canvas.setMatrix(matrix)
        for (i in 1 until gridCount.toInt()) {
            canvas.drawLine(0f, stepY * i, w, stepY * i, paint)
            canvas.drawLine(stepX * i, 0f, stepX * i, h, paint)
        }
        paint.color = options.gridEdgeColor
        paint.strokeWidth = options.gridEdgeStrokeWidth
        canvas.drawRect(0f, 0f, w, h, paint)
        canvas.setMatrix(null)
    }

    /**
     * buildPath fills the shared path at full view size, and only the path is then shrunk by the
     * matrix. The returned control points stay untransformed for the caller to map.
     */
    private fun drawCurve(canvas: Canvas, channel: CurveChannel, splineIndex: Int): Array<ControlPoint> {
        val w = width.toFloat()
        val h = height.toFloat()

        val colorRes: Int = when (channel) {
            CurveChannel.RED -> options.curveRedColor
            CurveChannel.GREEN -> options.curveGreenColor
            CurveChannel.BLUE -> options.curveBlueColor
            CurveChannel.RGB -> options.curveRgbColor
        }
        paint.color = colorRes
        paint.strokeWidth = options.curveStrokeWidth
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        val controlPoints: Array<ControlPoint> = getSpline(splineIndex).buildPath(path, w, h)
        path.transform(matrix)
        canvas.drawPath(path, paint)
        return controlPoints
    }

    /**
     * Returns the index of the control point closest to (x, y), or -1 when the touch is
     * too far from every point and another point may still be added.
     */
    private fun findNearestPointIndex(x: Float, y: Float): Int {
        val spline: ToneCurve = spline
        var nearest = 0
        // Point 0 is read unchecked, so the curve must hold at least one point.
        var dist =
            Math.hypot((spline.getPoint(0)!!.x - x).toDouble(), (spline.getPoint(0)!!.y - y).toDouble())
        val N = spline.getPointCount()
        for (i in 1 until N) {
            val pW = spline.getPoint(i)!!
            val currDist = Math.hypot((pW.x - x).toDouble(), (pW.y - y).toDouble())
            if (currDist < dist) {
                nearest = i
                dist = currDist
            }
        }
        // dist is in 0..1 units, so dist * width approximates pixels. With width 1000, a touch
        // 0.12 away gives 120 > 100 and returns -1 so a point is added, but only while fewer than
        // 10 points exist; otherwise the nearest point wins however far.
        return if (dist * width > 100.0 && spline.getPointCount() < 10) -1 else nearest
    }

    /**
     * Scales 0..1 lookup values to 0..255 and truncates, so 0.5 gives 127; buildLookupTable must
     * return at least 256 entries.
     */
    private fun fillTable(table: IntArray, spline: ToneCurve) {
        val fTable: FloatArray = spline.buildLookupTable()
        for (i in 0..255) {
            table[i] = (fTable[i] * 255).toInt()
        }
    }

    /**
     * A non-identity RGB curve is sent first as one table for all three channels, then the color
     * curves follow in one call with null for each identity channel. When all four curves are
     * identity, no callback fires.
     */
    fun updateTables() {
        if (!splines[CurveChannel.RGB.ordinal].isIdentity) {
            val rgbTable = IntArray(256)
            fillTable(rgbTable, splines[CurveChannel.RGB.ordinal])
            callback.onTablesChanged(rgbTable, rgbTable, rgbTable)
        }
        var redTable: IntArray? = null
        if (!splines[CurveChannel.RED.ordinal].isIdentity) {
            redTable = IntArray(256)
            fillTable(redTable, splines[CurveChannel.RED.ordinal])
        }
        var greenTable: IntArray? = null
        if (!splines[CurveChannel.GREEN.ordinal].isIdentity) {
            greenTable = IntArray(256)
            fillTable(greenTable, splines[CurveChannel.GREEN.ordinal])
        }
        var blueTable: IntArray? = null
        if (!splines[CurveChannel.BLUE.ordinal].isIdentity) {
            blueTable = IntArray(256)
            fillTable(blueTable, splines[CurveChannel.BLUE.ordinal])
        }
        if (redTable != null || greenTable != null || blueTable != null) {
            callback.onTablesChanged(redTable, greenTable, blueTable)
        }
    }

    /**
     * In RGB mode the RGB curve is drawn first, since it leads CHANNELS, then every non-identity
     * color curve; otherwise only the selected curve is drawn. Handles come only from the selected
     * curve.
     */
    fun draw(canvas: Canvas) {
        if (!isSuspended) {
            drawGrid(canvas)
            var editPoints: Array<ControlPoint>? = null
            if (channel == CurveChannel.RGB) {
                for (i in CHANNELS.indices) {
                    val channel = CHANNELS[i]
                    if (channel == CurveChannel.RGB) {
                        editPoints = drawCurve(canvas, channel, i)
                    } else {
                        if (getSpline(i).isIdentity)
                            continue
                        drawCurve(canvas, channel, i)
                    }
                }
            } else {
                editPoints = drawCurve(canvas, channel, channel.ordinal)
            }
            editPoints?.let { pts ->
                val pointCoords = FloatArray(2)
                for (p in pts) {
                    pointCoords[0] = p.x
                    pointCoords[1] = p.y
                    // Maps each handle through the padding matrix so onDrawPoint gets view
                    // coordinates.
                    matrix.mapPoints(pointCoords)
                    callback.onDrawPoint(canvas, pointCoords[0], pointCoords[1])
                }
            }
        }
    }

    /**
     * Always returns true so the gesture stays here. Multi-touch events are consumed without
     * effect, and ACTION_DOWN does nothing, so the first ACTION_MOVE picks the point.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.pointerCount != 1) return true

        // Clamp the touch inside the padded area and normalize it to 0..1
        val margin = edgePadding.toFloat()
        val maxWidth = width.toFloat()
        val maxHeight = height.toFloat()
        var wX = Math.max(margin, event.x)
        var wY = Math.max(margin, event.y)
        // With width 1000 and padding 50, x 30 clamps to 50 and gives 0, x 500 gives 450 / 900 =
        // 0.5, and x 990 clamps to 950 and gives 1.
        wX = ((if (wX > maxWidth - margin) maxWidth - margin else wX) - margin) / (maxWidth - 2 * margin)
        wY = ((if (wY > maxHeight - margin) maxHeight - margin else wY) - margin) / (maxHeight - 2 * margin)

        if (event.actionMasked == MotionEvent.ACTION_UP) {
            // Release commits the tables and clears all drag state, including ignoreTouches.
            updateTables()
            editingPoint = null
            editingIndex = -1
            ignoreTouches = false
        } else if (event.actionMasked == MotionEvent.ACTION_MOVE && !ignoreTouches) {
            val time = System.currentTimeMillis() - lastTouched

            val spline: ToneCurve = spline
            // The gesture's first move grabs the nearest point or, on -1, inserts a new one at the
            // index addPoint returns.
            if (editingIndex == -1) {
                editingIndex = findNearestPointIndex(wX, wY)
                if (editingIndex == -1) {
                    editingIndex = spline.addPoint(ControlPoint(wX, wY))
                }
            }
            // Keeps the first point left of 0.95 and the last point right of 0.05, so neither end
            // reaches the opposite edge.
            if (editingIndex == 0 && wX > 0.95f) {
                wX = 0.95f
            } else if (editingIndex == spline.getPointCount() - 1 && wX < 0.05f) {
                wX = 0.05f
            }
            // If isMonotonicAt rejects the move, the point is removed while more than two remain,
            // and ignoreTouches blocks the rest of the drag. With only two points the move is
            // simply dropped.
            if (spline.isMonotonicAt(wX, editingIndex)) {
                spline.movePoint(editingIndex, wX, wY)
            } else if (editingIndex != -1 && spline.getPointCount() > 2) {
                spline.removePoint(editingIndex)
                editingIndex = -1
                ignoreTouches = true
            }
            // onChanged fires on every handled move, even a dropped one; tables follow the 30 ms
            // throttle below.
            callback.onChanged()
            // Rebuild the lookup tables at most every 30 ms while dragging
            if (time >= 30L) {
                lastTouched = System.currentTimeMillis()
                updateTables()
            }
        }
        return true
    }

    /**
     * Takes a CurveChannel ordinal; out-of-range values are ignored.
     */
    fun resetChannel(channel: Int) {
        if (channel < splines.size && channel >= 0) {
            splines[channel].resetPoints()
        }
    }

    /**
     * Scales about the view center so the full view maps onto the padded area. Width 1000 with
     * padding 50 gives 0.9, putting x 0 at 50 and x 1000 at 950, which matches the touch mapping.
     * Sizes must be non-zero.
     */
    fun setSize(width: Int, height: Int, edgePadding: Int) {
        this.width = width
        this.height = height
        this.edgePadding = edgePadding

        matrix.reset()
        val xStretch = (width - edgePadding * 2).toFloat() / width
        val yStretch = (height - edgePadding * 2).toFloat() / height
        matrix.postScale(xStretch, yStretch, width / 2f, height / 2f)
    }

    /**
     * Resets the current curves, then keeps the caller's array itself, which later edits mutate;
     * null keeps the reset curves. The array needs four entries in ordinal order.
     */
    fun setSplines(splines: Array<ToneCurve>?) {
        resetSplines()
        if (splines != null) {
            this.splines = splines
        }
    }

    private fun getSpline(index: Int): ToneCurve = splines[index]

    /**
     * Returns the live array, not a copy.
     */
    fun getSplines(): Array<ToneCurve> = splines

    fun resetSplines() {
        for (i in 0..3) {
            splines[i].resetPoints()
        }
    }

    /**
     * Immutable colors and stroke widths for the grid and curves, created only through Builder.
     */
    class Spline {
        private val gridCount: Int
        val gridEdgeColor: Int
        val gridEdgeStrokeWidth: Float
        val gridColor: Int
        val gridStrokeWidth: Float
        val curveRgbColor: Int
        val curveRedColor: Int
        val curveGreenColor: Int
        val curveBlueColor: Int
        val curveStrokeWidth: Float

        private constructor(
            gridCount: Int,
            gridEdgeColor: Int,
            gridEdgeStrokeWidth: Float,
            gridColor: Int,
            gridStrokeWidth: Float,
            curveRgbColor: Int,
            curveRedColor: Int,
            curveGreenColor: Int,
            curveBlueColor: Int,
            curveStrokeWidth: Float
        ) {
            this.gridCount = gridCount
            this.gridEdgeColor = gridEdgeColor
            this.gridEdgeStrokeWidth = gridEdgeStrokeWidth
            this.gridColor = gridColor
            this.gridStrokeWidth = gridStrokeWidth
            this.curveRgbColor = curveRgbColor
            this.curveRedColor = curveRedColor
            this.curveGreenColor = curveGreenColor
            this.curveBlueColor = curveBlueColor
            this.curveStrokeWidth = curveStrokeWidth
        }

        /**
         * Defaults are half-transparent: grey for the grid and RGB curve, and red, green and blue
         * for the color curves. Only the four curve colors can be changed.
         */
        class Builder {
            private var gridCount: Int = 9
            private var gridEdgeColor: Int = Color.argb(128, 200, 200, 200)
            private var gridEdgeStrokeWidth: Float = 6f
            private var gridColor: Int = Color.argb(128, 200, 200, 200)
            private var gridStrokeWidth: Float = 3f
            private var curveRgbColor: Int = Color.argb(128, 200, 200, 200)
            private var curveRedColor: Int = Color.argb(128, 200, 0, 0)
            private var curveGreenColor: Int = Color.argb(128, 0, 200, 0)
            private var curveBlueColor: Int = Color.argb(128, 0, 0, 200)
            private var curveStrokeWidth: Float = 6f

            // Setters
            fun setCurveRgbColor(curveRgbColor: Int): Builder {
                this.curveRgbColor = curveRgbColor
                return this
            }

            fun setCurveRedColor(curveRedColor: Int): Builder {
                this.curveRedColor = curveRedColor
                return this
            }

            fun setCurveGreenColor(curveGreenColor: Int): Builder {
                this.curveGreenColor = curveGreenColor
                return this
            }

            fun setCurveBlueColor(curveBlueColor: Int): Builder {
                this.curveBlueColor = curveBlueColor
                return this
            }

            fun build(): Spline {
                return Spline(
                    gridCount,
                    gridEdgeColor,
                    gridEdgeStrokeWidth,
                    gridColor,
                    gridStrokeWidth,
                    curveRgbColor,
                    curveRedColor,
                    curveGreenColor,
                    curveBlueColor,
                    curveStrokeWidth
                )
            }
        }
    }

    /**
     * Order matters: ordinal indexes splines and CHANNELS, and resetChannel takes these ordinals.
     */
    enum class CurveChannel {
        RGB, RED, GREEN, BLUE
    }

    /**
     * onDrawPoint gets handles in view coordinates. onTablesChanged gets 256-entry tables of
     * 0..255 values, with null for identity channels.
     */
    interface CurveListener {
        fun onDrawPoint(canvas: Canvas, x: Float, y: Float)
        fun onChanged()
        fun onTablesChanged(red: IntArray?, green: IntArray?, blue: IntArray?)
    }


    companion object {
        /**
         * Cached so draw does not allocate a new values array every frame.
         */
        private val CHANNELS = CurveChannel.values()
    }
}
