package gallery.host

/** What a detail screen's activity keeps for the gallery: its theme and the last path opened. */
interface DetailHost {
    fun getActivityTheme(): Int

    fun saveLastPath(path: String?)

    fun getLastPath(): String?

    /** The detail screen shows full screen. */
    fun isDetailOpen(): Boolean
}
