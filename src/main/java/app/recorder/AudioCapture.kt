/*
 * Reads 16-bit mono PCM at 44.1 kHz from an AudioRecord on this thread and passes the listener a
 * fresh copy of each non-empty read, until the thread is interrupted, a read fails or the recorder
 * throws. Every failure goes to onAudioError, and once the recorder was built it is stopped and
 * released on the way out.
 */
package app.recorder

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord

/**
 * Reads the microphone (44.1 kHz mono 16-bit PCM) on its own thread until interrupted and hands
 * each chunk to the listener.
 */
class AudioCapture(
    private val listener: AudioFrameListener,
    private val audioSource: Int,
) : Thread("AudioCapture") {

    interface AudioFrameListener {
        fun onAudioData(bytes: ByteArray?, size: Int)
        fun onAudioError(message: String?)
    }

    @SuppressLint("MissingPermission")
    override fun run() {
        val minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        // getMinBufferSize returns a negative error code for a setup it cannot support, so 4096
        // bytes is used then.
        val bufferSize = if (minSize > 0) minSize else 4096
        val record = try {
            // The recorder's own buffer is twice the chunk that each read fills.
            AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2)
        } catch (e: RuntimeException) {
            listener.onAudioError(e.message)
            return
        }
        try {
            record.startRecording()
            val buffer = ByteArray(bufferSize)
            while (!isInterrupted) {
                val read = record.read(buffer, 0, buffer.size)
                if (read > 0) {
                    // A copy of exactly read bytes, so the listener may keep it while buffer is
                    // filled again.
                    listener.onAudioData(buffer.copyOf(read), read)
                } else if (read < 0) {
                    listener.onAudioError("AudioRecord.read returned $read")
                    break
                } else {
                    // Nothing was read: wait 10 ms and retry. An interrupt during the sleep ends
                    // the loop here.
                    try {
                        sleep(10)
                    } catch (e: InterruptedException) {
                        break
                    }
                }
            }
        } catch (e: RuntimeException) {
            listener.onAudioError(e.message)
        } finally {
            try {
                // stop throws IllegalStateException if recording never started; it is ignored so
                // release still runs.
                record.stop()
            } catch (ignored: IllegalStateException) {
            }
            record.release()
        }
    }

    private companion object {
        const val SAMPLE_RATE = 44100
    }
}
