package event

/** The shortest video the picker accepts changed to [duration] milliseconds. */
class MinVideoDurationEvent(val duration: Long)
