/*
 * Coroutine scope whose context holds only Dispatchers.IO, so launched work runs off the main
 * thread.
 */
package com.fenvaro.lib.photos.editor.widget

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class ViewScope : CoroutineScope {
    private val context: CoroutineContext = Dispatchers.IO
    override val coroutineContext: CoroutineContext
        get() = context
}
