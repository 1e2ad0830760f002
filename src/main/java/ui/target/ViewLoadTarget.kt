package ui.target

import android.view.View

/**
 * [DrawableLoadListener] for [Views][View].
 */
interface ViewLoadTarget<T : View> : DrawableLoadListener {
    /**
     * The [View] of this target.
     */
    val view: T
}
