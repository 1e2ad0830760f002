/*
 * Callbacks signalling that an action starts, ends or is cancelled.
 */
package app.gallery.listener

/**
 * @ClassName: ActionCallbacks
 */
interface ActionCallbacks {

    fun onActionStart()

    fun onActionEnd()

    fun onActionCancel()
}
