package timing

import android.os.SystemClock

/** Time stamps for state that records when it last changed. */
object Timestamp {
    /** The starting stamp: milliseconds since boot, now. */
    @JvmStatic
    fun initial(): Long = SystemClock.elapsedRealtime()
}
