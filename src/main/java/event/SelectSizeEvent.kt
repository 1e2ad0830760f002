package event

/** How many items a gallery page has selected, and whether that is all of them. */
class SelectSizeEvent(val selectCount: Int, val isSelectAll: Boolean)
