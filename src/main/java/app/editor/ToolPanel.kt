/*
 * Panel contract: pick a tool from an ItemSet, set the title and checked state, bind a
 * SplicingLayout, show or hide, and report the position.
 */
package app.editor

import editor.splicing.SplicingLayout
import model.ItemSet

interface ToolPanel {
    fun selectTool(item: ItemSet, index: Int)
    fun setTitle(title: String)
    fun setChecked(checked: Boolean)
    fun bindItem(element: SplicingLayout, title: String, index: Int, flag: Boolean)

    fun show()
    fun hide()
    fun getPosition(): Int
}
