package selection

/**
 * What [DragSelectTouchListener] asks of the list it selects in.
 */
interface DragSelectCallback {
    fun isItemSelected(adapterPosition: Int): Boolean

    fun isItemSelectable(adapterPosition: Int): Boolean

    fun onItemSelectChanged(adapterPosition: Int, selectState: Boolean)
}
