package app.gallery.util

// Logging is disabled: messages are discarded.
object LogUtils {

    /**
     * Callers still build their message strings before calling, even though nothing is kept.
     */
    fun logDebug(TAG: String, msg: String) {
    }

    fun logInfo(TAG: String, msg: String) {
    }

}
