package helper

import android.content.Context

/**
 * Keeps the base context the application was attached to, for code that runs before onCreate.
 */
object BaseContextHelper {
    @JvmStatic
    var baseContext: Context? = null
        private set

    @JvmStatic
    fun attach(base: Context) {
        baseContext = base
    }
}
