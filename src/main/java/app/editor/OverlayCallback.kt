/*
 * Listener for an overlay editor. It gets the EditorCollageFragment on change, the new width and
 * height, a ratio chosen at an index, and a TabItem2 selection with its position.
 */
package app.editor

import app.shape.TabItem2
import com.fenvaro.lib.photos.editor.view.EditorCollageFragment
import common.util.AspectRatio

interface OverlayCallback {
    fun onOverlayChanged(editor: EditorCollageFragment)

    fun onSizeChanged(width: Int, height: Int)

    fun onRatioSelected(index: Int, ratio: AspectRatio)

    fun onItemSelected(item: TabItem2<*>, position: Int, selected: Boolean)
}
