package event

/** The editor went back to the home screen. */
class EditorGoHomeEvent
