package event

/** The fast scroll bar of a grid was touched. */
class ScrollBarTouchEvent
