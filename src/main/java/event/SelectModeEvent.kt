package event

/** A grid entered or left selection mode. */
class SelectModeEvent(val isSelectMode: Boolean)
