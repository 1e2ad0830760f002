/*
 * Exception handler tied to a CutoutFragment: it logs an uncaught coroutine exception's message
 * under the fragment's LOG_TAG and does nothing else.
 */
package com.fenvaro.lib.photos.editor.view

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CoroutineErrorHandler(private val fragment: CutoutFragment) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        Log.e(fragment.LOG_TAG, "exceptionHandler ${exception.message}")
    }

}
