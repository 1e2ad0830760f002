/*
 * Listener with three stages, start, update and end, none of which takes arguments.
 */
package app.editor

interface SimpleCallback {
    fun onStart()
    fun onUpdate()
    fun onEnd()
}
