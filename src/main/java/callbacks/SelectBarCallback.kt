package callbacks

import android.view.View

/**
 * The actions of a gallery page's bottom select bar (SelectBottomControlBar); a page implements
 * the ones its bar shows.
 */
interface SelectBarCallback {
    fun onShareClick() {}

    fun onCollageClick() {}

    /** [favorite]: the new state for the whole selection. */
    fun onFavoriteClick(favorite: Boolean) {}

    fun onRenameClick() {}

    fun onDeleteClick() {}

    /** [anchor]: the "more" button, for its popup. */
    fun onMoreClick(anchor: View) {}

    /** Back out of the recycle bin. */
    fun onRestoreClick() {}

    /** Out of the private vault. */
    fun onPrivateClick() {}
}
