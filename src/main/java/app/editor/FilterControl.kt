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
}
