/*
 * Logs uncaught exceptions from the fragment's coroutines at error level, under the fragment's
 * tag, using only the exception's message.
 */
package com.fenvaro.lib.photos.editor.view

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CoroutineErrorLogger(private val r: MultipleFreeBackgroundFragment) : CoroutineExceptionHandler,
    AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e(r.tag, "error  =" + exception.message)
    }
}
