package app.gallery.callback

/** The search button of the timeline's header row. */
interface SearchClickListener {
    fun onSearchClick()
}
