package event

/** A slot of the picker's pick row was emptied; [id] is the slot's video time. */
class MediaRemovedEvent(val id: Long)
