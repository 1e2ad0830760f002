/*
 * Close callback plus an enabled-state change callback that defaults to nothing.
 */
package app.gallery.listener

/**
 * @ClassName: ToggleListener
 */
interface ToggleListener {

    fun onClose()

    fun onEnabledChanged(enabled: Boolean) {}
}
