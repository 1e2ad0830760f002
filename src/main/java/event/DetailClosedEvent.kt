package event

/** The detail screen opened from grid [fragmentName] closed; [handled] once a grid took it. */
class DetailClosedEvent(val fragmentName: String?, val handled: Boolean)
