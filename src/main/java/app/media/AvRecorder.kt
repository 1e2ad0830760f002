/*
 * Drives one recording segment: start builds fresh audio and video encoders that share the
 * EncodeListener, and write sends each chunk to the encoder for its track type. Half a second
 * after start, a main-thread message resets the clock, notifies the listener and marks
 * RecorderState as started. While running, each write also reports the duration so far to the
 * OnRecordListener. stop cancels a pending start message and tears both encoders down, so the next
 * segment needs another start.
 */
package app.media

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.recorder.FormatProvider
import app.recorder.RecorderState
import com.fenvaro.media.matrix.recorder.OnRecordListener

class AvRecorder(
    private val formatProvider: FormatProvider,
    private val encodeListener: EncodeListener,
    private var recordListener: OnRecordListener?,
) : AudioWriter {

    private var videoEncoder: MediaCodecVideoEncoder? = null
    private var audioEncoder: AudioEncoder? = null
    /**
     * Milliseconds since the delayed start message fired; it is refreshed on each running write.
     */
    var elapsedMs: Long = 0L
        private set

    private var startTimeMs: Long = 0
    /**
     * Added to elapsedMs when reporting, so earlier segments count towards the shown duration.
     */
    var pauseOffsetMs: Long = 0

    private val startMessageWhat = 100
    /**
     * Runs on the main thread 500 ms after start; only then does the clock start and the start get
     * reported.
     */
    private val handler = Handler(Looper.getMainLooper()) { msg: Message ->
        if (msg.what == startMessageWhat) {
            elapsedMs = 0
            startTimeMs = System.currentTimeMillis()
            recordListener?.onRecordStart()
            RecorderState.markStarted()
        }
        true
    }

    /**
     * Synchronized with stop, so a write never runs while the encoders are being released or set
     * to null.
     */
    @Synchronized
    override fun write(trackType: Int, byteArray: ByteArray, readBytes: Int?) {
        if (RecorderState.isRunning) {
            when (trackType) {
                0 -> { // video
                    // Track type 0 is video and 1 is audio; any other value writes nothing but
                    // still updates the duration.
                    videoEncoder?.write(trackType, byteArray, null)
                }
                1 -> { // audio
                    audioEncoder?.write(trackType, byteArray, readBytes)
                }
            }
            elapsedMs = System.currentTimeMillis() - startTimeMs
            // With the start at 10000, now at 12500 and pauseOffsetMs at 3000, this reports 5500.
            val currentDurationMs = elapsedMs + pauseOffsetMs
            recordListener?.onRecording(currentDurationMs)
        }
    }

    fun start() {
        // Each encoder gets its own MediaFormatCompat built from a fresh recordFormat() call.
        audioEncoder = AudioEncoder(encodeListener, MediaFormatCompat(formatProvider.recordFormat()))
        videoEncoder = MediaCodecVideoEncoder(encodeListener, MediaFormatCompat(formatProvider.recordFormat()))
        audioEncoder?.start()
        videoEncoder?.startCodec()
        // A segment stopped before the start message has recorded nothing.
        elapsedMs = 0
        handler.sendEmptyMessageDelayed(startMessageWhat, 500)
    }

    @Synchronized
    fun stop() {
        // Removing the pending message means a stop within 500 ms never reports a start.
        handler.removeMessages(startMessageWhat)
        audioEncoder?.stop()
        videoEncoder?.stopCodec()
        audioEncoder?.release()
        videoEncoder?.releaseCodec()
        // Once these are null, any later write calls reach no encoder.
        videoEncoder = null
        audioEncoder = null
    }

}
