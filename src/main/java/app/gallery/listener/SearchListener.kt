/*
 * Receives submitted and changed search text; submission returns a Boolean.
 */
package app.gallery.listener

/**
 * @ClassName: SearchListener
 */
interface SearchListener {

    fun onQuerySubmit(input: String): Boolean

    fun onQueryChanged(newText: String)
}
