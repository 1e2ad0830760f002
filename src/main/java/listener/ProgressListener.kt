package listener

/** Playback progress of a video, in milliseconds. */
interface ProgressListener {
    fun onProgressChanged(current: Int, duration: Int)
}
