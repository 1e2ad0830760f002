package model

/**
 * The timeline's first row: the image and video totals and whether the search button shows.
 */
class HeaderItem(
    val imageCount: Int,
    val videoCount: Int,
    private val showSearch: Boolean
) : NonMediaItem() {
    var index: Int = 0
    val count: Int get() = imageCount + videoCount
    val firstCount: Int get() = imageCount
    val secondCount: Int get() = videoCount

    fun isSearchVisible(): Boolean = showSearch
}
