package app.util

import android.app.Application
import android.content.Context

/**
 * Finds the Application behind any Context, or null when there is none (e.g. a bare test context).
 */
object ApplicationResolver {
    @JvmStatic
    fun getApplication(context: Context): Application? =
        context as? Application ?: context.applicationContext as? Application
}
