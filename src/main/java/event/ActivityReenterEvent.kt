package event

/** The detail screen returns to the grid [fragmentName] on [item]. */
class ActivityReenterEvent<T>(val item: T, val fragmentName: String?)
