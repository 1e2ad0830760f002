package event

/** How many items a grid has selected, and whether that is all of them. */
class SelectionStateEvent(val selectCount: Int, val isAllSelected: Boolean)
