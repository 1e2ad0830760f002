package event

/** Posted on the EventBus when the gallery's media cache changed. */
class MemoryUpdatedEvent
