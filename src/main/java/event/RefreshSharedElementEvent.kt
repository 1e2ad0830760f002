package event

/** Grids set their shared element callback on the activity again. */
class RefreshSharedElementEvent
