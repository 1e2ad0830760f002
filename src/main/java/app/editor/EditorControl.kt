/*
 * Contract for an editor tool. It binds a MediaSource layer, sets a value with optional animation,
 * and toggles the lock, enabled and visible states. A session ends with reset, apply, commit or
 * dismiss, and brush strokes and numeric settings can be read back.
 */
package app.editor

import app.crop.BrushStroke
import editor.MediaSource

interface EditorControl {
    fun refresh()
    fun commit()
    fun setLayer(layer: MediaSource?, enabled: Boolean)

    fun setValue(value: Float, animate: Boolean)
    fun setLocked(locked: Boolean)
    fun setEnabledState(enabled: Boolean)
    fun setVisibleState(visible: Boolean)
    fun reset()
    fun apply()
    fun dismiss()

    fun setScale(scale: Float)

    fun getItems(): List<BrushStroke>
    fun getSelectedIndex(): Int
    fun getCount(): Int

    fun getMinValue(): Float
    fun getStrength(): Float
    fun getOffset(): Float
}
