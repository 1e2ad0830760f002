package app.recorder

/**
 * The state of the one recording in progress. Recording begins with beginRecording and is
 * running once the encoders deliver (markStarted); pausing, stopping and cancelling end it.
 */
object RecorderState {
    private enum class State { IDLE, RECORDING, PAUSING, PAUSED, STOPPING, CANCELLING }

    @Volatile
    private var state = State.IDLE

    /** True while encoded data is written. */
    @Volatile
    @JvmStatic
    var isRunning: Boolean = false
        private set

    @JvmStatic fun isIdle(): Boolean = state == State.IDLE
    @JvmStatic fun isRecording(): Boolean = state == State.RECORDING
    @JvmStatic fun isPaused(): Boolean = state == State.PAUSED
    /** A stop is under way: the segments are being joined. */
    @JvmStatic fun isStopped(): Boolean = state == State.STOPPING
    @JvmStatic fun isAvailable(): Boolean = isIdle() || isStopped()

    @JvmStatic fun beginRecording() { state = State.RECORDING }
    @JvmStatic fun markStarted() { isRunning = state == State.RECORDING }
    @JvmStatic fun beginPause() { state = State.PAUSING; isRunning = false }
    @JvmStatic fun setPaused() { state = State.PAUSED; isRunning = false }
    @JvmStatic fun beginStop() { state = State.STOPPING; isRunning = false }
    @JvmStatic fun beginCancel() { state = State.CANCELLING; isRunning = false }
    @JvmStatic fun setIdle() { state = State.IDLE; isRunning = false }
}
