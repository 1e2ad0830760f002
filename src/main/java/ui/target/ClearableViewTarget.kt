package ui.target

import android.view.View

/**
 * A [ViewLoadTarget] that can release its [android.view.View].
 */
interface ClearableViewTarget<T : View> : ViewLoadTarget<T> {

    /**
     * Recycle the underlying [android.view.View].
     */
    fun recycle()
}
