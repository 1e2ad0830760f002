package app.recorder

import com.fenvaro.media.matrix.recorder.OnRecordListener

/**
 * A segmented recorder: start and resume open a segment, pause closes it, revert drops the last
 * one, stop joins them into one file and cancel throws them away.
 */
interface RecorderControl {
    fun encodeFrame(pixelData: ByteArray, width: Int, height: Int)
    fun start()
    fun stop()
    fun pause()
    fun resume()
    fun cancel()
    fun revert(): Boolean
    fun release()
    fun setSavePath(path: String)
    fun setRecordListener(listener: OnRecordListener)

    fun writeFrame(pixelData: ByteArray, width: Int, height: Int) = encodeFrame(pixelData, width, height)

    /** Starts a recording that stop will join into [path]. */
    fun start(path: String) {
        setSavePath(path)
        start()
    }

    fun setOutputPath(path: String) = setSavePath(path)

    fun setOnRecordListener(listener: OnRecordListener) = setRecordListener(listener)
}
