/*
 * Drives one MediaCodec encoder synchronously. Each write queues one input buffer stamped with the
 * current time, then drains all ready output to the EncodeListener, tagged with the caller's track
 * type. The codec is created and configured at construction from MediaFormatCompat's video format.
 * startCodec must run before write, and stopCodec then releaseCodec end its life; writes are
 * skipped once RecorderState leaves recording.
 */
package app.media

import android.media.MediaCodec
import android.util.Log
import app.recorder.RecorderState

class MediaCodecVideoEncoder(
    private val encodeListener: EncodeListener,
    mediaFormatCompat: MediaFormatCompat
) : AudioWriter {

    private val mediaCodec: MediaCodec =
        MediaCodec.createEncoderByType(mediaFormatCompat.videoMime)
    private var baseTimeUs = 0L

    init {
        try {
            // If configure fails, the codec is released before the exception propagates, so a
            // failed constructor holds no codec.
            mediaCodec.configure(mediaFormatCompat.buildVideoFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        } catch (e: Exception) {
            mediaCodec.release()
            throw e
        }
    }

    // ── Public API ───────────────────────────────────────────────────────────

    fun startCodec() { mediaCodec.start() }
    fun stopCodec()  { mediaCodec.stop() }
    fun releaseCodec() { mediaCodec.release() }

    /**
     * Queue one input buffer and handle every output buffer that is ready.
     * The [trackType] is passed on to the listener with the output.
     */
    override fun write(trackType: Int, byteArray: ByteArray, readBytes: Int?) {
        if (!RecorderState.isRecording()) return

        val info = MediaCodec.BufferInfo()

        // Queue one input buffer
        val inputBufferIndex = mediaCodec.dequeueInputBuffer(-1L)
        // dequeueInputBuffer(-1) waits until a buffer frees up, so the state is checked again
        // before the buffer is filled.
        if (inputBufferIndex >= 0 && RecorderState.isRecording()) {
            val inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex)!!
            inputBuffer.clear()
            // The whole array is queued, so it must fit in the input buffer or put throws.
            inputBuffer.put(byteArray, 0, byteArray.size)
            mediaCodec.queueInputBuffer(
                inputBufferIndex, 0, byteArray.size,
                nextTimestampUs(), 0
            )
        }

        if (!RecorderState.isRecording()) return

        // Handle every output buffer that is ready
        while (true) {
            val outputBufferIndex = try {
                // Does not wait; returns an output buffer or a status code at once.
                mediaCodec.dequeueOutputBuffer(info, 0L)
            } catch (e: Exception) {
                e.printStackTrace(); return
            }

            when (outputBufferIndex) {
                MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                    // nothing to do
                }
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    Log.i(TAG, "INFO_OUTPUT_FORMAT_CHANGED")
                    // The codec's output format goes to the listener on each format change, and
                    // MediaCodecRecorder turns it into a muxer track.
                    encodeListener.onOutputFormat(trackType, mediaCodec.outputFormat)
                }
                MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    Log.i(TAG, "INFO_TRY_AGAIN_LATER: ")
                    // No more output is ready, which ends the drain for this write.
                    return
                }
                else -> {
                    val outputBuffer = mediaCodec.getOutputBuffer(outputBufferIndex)
                    // Buffers with no payload are not forwarded, but they are still released
                    // below.
                    if (outputBuffer != null && info.size != 0) {
                        encodeListener.onEncodedBuffer(trackType, outputBuffer, info)
                    }
                    // Every dequeued output buffer is handed back; otherwise the codec runs out of
                    // output buffers.
                    mediaCodec.releaseOutputBuffer(outputBufferIndex, false)
                }
            }
        }
    }

    private fun nextTimestampUs(): Long {
        // Timestamps are microseconds from System.nanoTime. A value below baseTimeUs is raised to
        // it, so 900 with a base of 1000 becomes 1000.
        var ts = System.nanoTime() / 1000L
        if (ts < baseTimeUs) ts += baseTimeUs - ts
        return ts
    }

    companion object {
        private const val TAG = "MediaCodecVideoEncoder"
    }
}
