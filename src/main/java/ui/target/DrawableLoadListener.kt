package ui.target

import android.graphics.drawable.Drawable

/**
 * Listener interface that provides callback functions for the load
 * state of a [android.graphics.drawable.Drawable].
 */
interface DrawableLoadListener {

    /**
     * Every callback receives a nullable drawable, so implementations must handle null.
     */
    fun onLoadStarted(placeholder: Drawable?)

    fun onLoadFailed(fallback: Drawable?)

    fun onResourceReady(resource: Drawable?)
}
