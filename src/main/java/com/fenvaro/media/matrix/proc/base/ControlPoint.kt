/*
 * A mutable curve point, ordered by x alone, so equal x compares as 0.
 */
package com.fenvaro.media.matrix.proc.base

class ControlPoint(var x: Float, var y: Float) :
    Comparable<ControlPoint> {
    override fun compareTo(other: ControlPoint): Int {
        return if (other.x < x) 1 else if (other.x > x) -1 else 0
    }
}
