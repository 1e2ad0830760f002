/*
 * Reports position changes and drag end, and answers whether dragging.
 */
package app.gallery.listener

/**
 * @ClassName: PositionListener
 */
interface PositionListener {

    fun onPositionChanged(position: Int) {}

    fun onDragEnd()

    fun isDragging(): Boolean
}
