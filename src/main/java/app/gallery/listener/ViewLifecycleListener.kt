/*
 * Optional hooks for start, stop, binding, selection, refresh, reset, show and hide; every default
 * is empty.
 */
package app.gallery.listener

import android.view.View

/**
 * @ClassName: ViewLifecycleListener
 */
interface ViewLifecycleListener {

    fun onStart() {}

    fun onViewBound(view: View) {}

    fun onSelectionChanged(isSelecting: Boolean) {}

    fun onStop() {}

    fun onRefresh() {}

    fun onReset() {}

    fun onShow() {}

    fun onHide() {}
}
