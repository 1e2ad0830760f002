package event

/** The detail screen came back to the foreground. */
class DetailRestartedEvent
