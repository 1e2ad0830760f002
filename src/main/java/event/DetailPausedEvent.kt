package event

/** The detail screen went to the background. */
class DetailPausedEvent
