package app.editor

import app.crop.BrushStroke
import app.filter.SketchFilterItem

interface FilterControl {
    fun setEnabledState(enabled: Boolean)
    fun setAdjusting(value: Boolean)
    fun reset()
    fun apply()

    fun selectFilter(item: SketchFilterItem)
    /**
     * item may be null; implementations must handle a null SketchFilterItem at index.
     */
    fun setFilterAt(item: SketchFilterItem?, index: Int)
    fun setIntensity(value: Float)

    fun getItems(): List<BrushStroke>
    fun getCount(): Int
    fun getSelectedIndex(): Int

    /** The hand brush's size in pixels. */
    fun setBrushSize(size: Float)
    /** Whether the saved result is the automatic (whole image) smoothing or the brushed one. */
    fun setAutoSmooth(auto: Boolean)
    /** Undo and redo one brush stroke; both return the new undo state (1 redo only, 2 undo only, 3 neither). */
    fun undo(): Int
    fun redo(): Int
}
