/*
 * Listener for clearing items and for a click that carries an AspectRatio.
 */
package app.editor

import common.util.AspectRatio

interface ItemCallback {
    fun onClear()
    fun onItemClick(ratio: AspectRatio)
}
