/*
 * Keeps an editable list of at least two control points in unit coordinates and turns it into a
 * natural cubic spline, either as an Android Path scaled to a view or as a 256-entry table. Both
 * builders first call solveSplines to get each knot's second derivative, then evaluate the same
 * cubic between neighbouring points. Stored y runs opposite to the table's output, so the table
 * holds 1 - y.
 */
package com.fenvaro.media.matrix.proc.base

import android.graphics.Path

class ToneCurve {
    private val points: MutableList<ControlPoint> = ArrayList()

    init {
        resetPoints()
    }

    // Solves the tridiagonal system for the second derivatives of a natural cubic spline.
    private fun solveSplines(points: Array<ControlPoint>): DoubleArray {
        val num = points.size
        val A = Array(num) { DoubleArray(3) }
        val output = DoubleArray(num)
        val d = DoubleArray(num)
        // End rows have diagonal 1 and a right side of 0, which fixes both end second derivatives
        // at zero.
        A[0][1] = 1.0
        A[num - 1][1] = 1.0
        var i = 1
        while (i < num - 1) {
            // Interior knots need distinct x values; a zero spacing h1 or h3 makes nd infinite or
            // NaN.
            val h1 = (points[i].x - points[i - 1].x).toDouble()
            val h2 = (points[i + 1].x - points[i - 1].x).toDouble()
            val h3 = (points[i + 1].x - points[i].x).toDouble()
            val nd = ((points[i + 1].y - points[i].y) / h3 - (points[i].y - points[i - 1].y) / h1)
            A[i][0] = 1.0 / 6.0 * h1
            A[i][1] = 1.0 / 3.0 * h2
            A[i][2] = 1.0 / 6.0 * h3
            d[i] = nd
            i++
        }
        i = 1
        while (i < num) {
            val m = A[i][0] / A[i - 1][1]
            A[i][1] -= m * A[i - 1][2]
            d[i] -= m * d[i - 1]
            i++
        }
        // Back substitution from the last row; with only the two default points every result is 0.
        output[num - 1] = d[num - 1] / A[num - 1][1]
        i = num - 2
        while (i >= 0) {
            output[i] = (d[i] - A[i][2] * output[i + 1]) / A[i][1]
            i--
        }
        return output
    }

    fun addPoint(point: ControlPoint): Int {
        // Once two or more points exist, the new x must lie strictly between the end x values, or
        // -1 is returned and nothing is added.
        if (getPointCount() > 1) {
            val firstPoint = points[0]
            val lastPoint = points[getPointCount() - 1]
            if (point.x <= firstPoint.x || point.x >= lastPoint.x) return -1
        }
        points.add(point)
        // The returned index is the point's position after this re-sort.
        points.sort()
        return points.indexOf(point)
    }

    fun addPoint(x: Float, y: Float): Int {
        return addPoint(ControlPoint(x, y))
    }

    fun getPoint(n: Int): ControlPoint? {
        return if (n >= points.size) null else points[n]
    }

    fun getPointCount(): Int {
        return points.size
    }

    fun movePoint(index: Int, newX: Float, newY: Float) {
        // Out-of-range indexes are ignored; the list is not re-sorted, so a moved point can leave
        // x order.
        if (index < 0 || index > points.size - 1) return
        val point = points[index]
        val oldX = point.x
        val oldY = point.y
        point.x = newX
        point.y = newY
        // Inner points must stay clear of the end points; otherwise the move is undone
        if (getPointCount() > 1 && index != getPointCount() - 1 && index != 0) {
            val firstPoint = points[0]
            val lastPoint = points[getPointCount() - 1]
            // With ends at 0 and 1, an inner move to x = 0.03 or 0.97 is undone, and x = 0.5 is
            // kept.
            if (point.x <= firstPoint.x + 0.05 || point.x >= lastPoint.x - 0.05) {
                point.x = oldX
                point.y = oldY
            }
        }
    }

    fun removePoint(n: Int) {
        // removeAt throws for an out-of-range n; dropping below two points restores the defaults.
        points.removeAt(n)
        if (points.size < 2) resetPoints()
        points.sort()
    }

    fun resetPoints() {
        points.clear()
        // With (0,1) and (1,0) both second derivatives are 0, so each table entry is idx/256, an
        // identity response.
        addPoint(0.0f, 1.0f)
        addPoint(1.0f, 0.0f)
    }

    fun buildPath(path: Path, width: Float, height: Float): Array<ControlPoint> {
        path.reset()
        val num = points.size
        val scaledPoints = Array(num) {
            ControlPoint(points[it].x * width, points[it].y * height)
        }
        val h = solveSplines(scaledPoints)
        // The path starts at x = 0, so a first point right of zero gets a flat lead-in at its y.
        path.moveTo(0.0f, scaledPoints[0].y)
        var i = 0
        while (i < num - 1) {
            var xx = scaledPoints[i].x.toDouble()
            val x2 = scaledPoints[i + 1].x.toDouble()
            val y0 = scaledPoints[i].y.toDouble()
            val y1 = scaledPoints[i + 1].y.toDouble()
            // Samples every 20 units of x, so a segment 300 wide yields x = 0, 20, ..., 280; y is
            // clamped to 0..height.
            while (xx < x2) {
                val dx = x2 - scaledPoints[i].x
                val p = (xx - scaledPoints[i].x) / dx
                val q = 1 - p
                var yy: Double = (y0 * q + y1 * p) + dx * dx / 6.0 * ((q * q * q - q) * h[i] + (p * p * p - p) * h[i + 1])
                if (yy > height) yy = height.toDouble()
                if (yy < 0.0) yy = 0.0
                path.lineTo(xx.toFloat(), yy.toFloat())
                xx += 20.0
            }
            i++
        }
        val finalControlPoint = scaledPoints[num - 1]
        path.lineTo(finalControlPoint.x, finalControlPoint.y)
        // Moves the final vertex to the right edge, so the path ends at x = width at the last
        // point's y.
        path.setLastPoint(width, finalControlPoint.y)
        return scaledPoints
    }

    // Samples the curve into 256 entries, each stored inverted as 1 - y.
    fun buildLookupTable(): FloatArray {
        val lookupTable = FloatArray(256)
        val numberOfPoints = points.size
        val controlPoints = Array(numberOfPoints) {
            ControlPoint(points[it].x, points[it].y)
        }
        val h = solveSplines(controlPoints)
        var startIndex = 0
        // Entries left of the first point, and from the last point onward, hold that end point's
        // value; a first x of 0.25 gives startIndex 64.
        if (controlPoints[0].x != 0.0f) {
            startIndex = (controlPoints[0].x * 256).toInt()
        }
        var endIndex = 256
        if (controlPoints[numberOfPoints - 1].x != 1.0f) {
            endIndex = (controlPoints[numberOfPoints - 1].x * 256).toInt()
        }
        for (i in 0 until startIndex) lookupTable[i] = 1.0f - controlPoints[0].y
        for (i in endIndex until 256) lookupTable[i] = 1.0f - controlPoints[numberOfPoints - 1].y
        var idx = startIndex
        while (idx < endIndex) {
            val t = idx / 256.0
            var i = 0
            // The last segment whose closed range holds t wins, so a t on a shared knot uses the
            // later segment; with no match, i stays 0.
            for (j in 0 until numberOfPoints - 1) {
                if (t in controlPoints[j].x.toDouble()..controlPoints[j + 1].x.toDouble()) {
                    i = j
                }
            }
            val x1 = controlPoints[i].x.toDouble()
            val y1 = controlPoints[i].y.toDouble()
            // Reached only when no segment matched and t lies past points[1]; the entry then takes
            // that point's value.
            if (t > controlPoints[i + 1].x) {
                lookupTable[idx] = 1.0f - controlPoints[i + 1].y
            } else {
                val x2 = controlPoints[i + 1].x.toDouble()
                val y2 = controlPoints[i + 1].y.toDouble()
                val dx = x2 - x1
                val p = (t - x1) / dx
                val q = 1 - p
                var result: Double = (y1 * q + y2 * p) +
                        dx * dx / 6.0 * ((q * q * q - q) * h[i] + (p * p * p - p) * h[i + 1])
                if (result > 1.0) result = 1.0
                if (result < 0.0) result = 0.0
                lookupTable[idx] = (1.0 - result).toFloat()
            }
            idx++
        }
        return lookupTable
    }

    val isIdentity: Boolean
        get() {
            if (getPointCount() != 2) return false
            return points[0].x == 0.0f && points[0].y == 1.0f &&
                    points[1].x == 1.0f && points[1].y == 0.0f
        }

    /**
     * True when every earlier point has x at most x and every later point has x at least x; for x
     * values 0, 0.4 and 1 at index 1, 0.5 passes and 1.2 fails.
     */
    fun isMonotonicAt(x: Float, index: Int): Boolean {
        for (j in 0 until index) {
            if (points[j].x > x) return false
        }
        for (k in index + 1 until points.size) {
            if (points[k].x < x) return false
        }
        return true
    }
}
