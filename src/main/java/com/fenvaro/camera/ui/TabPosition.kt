/*
 * Holds a tab's horizontal span. right and center are derived from it, so equality and hashing use
 * only left and width.
 */
package com.fenvaro.camera.ui

class TabPosition(val left: Int, val width: Int) {

    val right: Int
        get() = left + width

    val center: Int
        get() = (left + right) / 2

    override operator fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TabPosition) return false

        if (left != other.left) return false
        if (width != other.width) return false

        return true
    }

    override fun hashCode(): Int {
        return left * 31 + width
    }

    override fun toString(): String {
        return "TabPosition(left=$left, right=$right, width=$width)"
    }
}
