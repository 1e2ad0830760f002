package event

/** The picker goes back to its first album. */
class RestoreAlbumEvent
