/*
 * Wraps an AAC MediaCodec encoder that takes raw audio through write, queues it as input, then
 * drains whatever output is ready and hands each encoded buffer and the output format to the
 * EncodeListener as track type 1. Each write call does one blocking input step followed by a short
 * output-draining loop, and both steps stop as soon as RecorderState reports it is not running.
 * The codec is configured at construction and must be started before writing, then stopped and
 * released by the owner. lastTimestampUs links the two steps, so input timestamps never fall
 * behind the last output timestamp.
 */
package app.media

import android.media.MediaCodec
import android.media.MediaRecorder
import app.recorder.RecorderState

class AudioEncoder(
    private val encodeListener: EncodeListener,
    mediaFormatCompat: MediaFormatCompat
) : AudioWriter {
    /**
     * Created and configured once in init; start, stop and release are passed straight through to
     * it.
     */
    private val mediaCodec: MediaCodec
    private var lastTimestampUs = 0L

    init {
        val audioFormat = mediaFormatCompat.buildAudioFormat()
        mediaCodec = MediaCodec.createEncoderByType(mediaFormatCompat.audioMime)
        try {
            mediaCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        } catch (e: Exception) {
            // Releases the codec created just above before rethrowing, so a bad format doesn't
            // leave it held.
            mediaCodec.release()
            throw e
        }
    }

    /**
     * Fills the first 7 bytes of adtsBuf with an ADTS header for a stereo frame; frameLength is
     * spread over bytes 3 to 5. For example, 371 puts 0 in byte 3, 46 in byte 4 and (3 shl 5) +
     * 0x1F = 127 in byte 5.
     */
    private fun writeAdtsHeader(adtsBuf: ByteArray, frameLength: Int) {
        val channelCount = 2
        adtsBuf[0] = 0xFF.toByte()
        adtsBuf[1] = 0xF9.toByte()
        adtsBuf[2] = (0x40 or (4 shl 2) or (channelCount shr 2)).toByte()
        adtsBuf[3] = (((channelCount and 3) shl 6) + (frameLength shr 11)).toByte()
        adtsBuf[4] = ((frameLength and 0x7FF) shr 3).toByte()
        adtsBuf[5] = (((frameLength and 7) shl 5) + 0x1F).toByte()
        adtsBuf[6] = 0xFC.toByte()
    }

    /**
     * Uses the monotonic clock in microseconds, but never goes below lastTimestampUs; with now at
     * 900 and last at 1000, it returns 1000.
     */
    private fun nextTimestampUs(): Long {
        var timestampUs = System.nanoTime() / 1000L
        if (timestampUs < lastTimestampUs) {
            timestampUs += lastTimestampUs - timestampUs
        }
        return timestampUs
    }

    override fun write(trackType: Int, audioBuf: ByteArray, readBytes: Int?) {
        if (!RecorderState.isRunning) return
        // AAC encoder input
        var inputIndex = mediaCodec.dequeueInputBuffer(-1)
        if (inputIndex >= 0 && RecorderState.isRunning) {
            val inputBuffer = mediaCodec.getInputBuffer(inputIndex)
            // A null readBytes returns before anything is queued or drained.
            if (readBytes == null) return
            // Zero or negative readBytes is the signal to end the stream, sent as an empty buffer
            // with the end-of-stream flag.
            if (readBytes <= 0) {
                mediaCodec.queueInputBuffer(
                    inputIndex,
                    0,
                    0,
                    nextTimestampUs(),
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM
                )
            } else {
                inputBuffer!!.clear()
                // The whole array is copied in, but only the first readBytes bytes are declared to
                // the codec.
                inputBuffer.put(audioBuf)
                mediaCodec.queueInputBuffer(
                    inputIndex,
                    0,
                    readBytes,
                    nextTimestampUs(),
                    0
                )
            }
        }
        var adtsBuf: ByteArray? = null
        do {
            val bufferInfo = MediaCodec.BufferInfo()
            // AAC encoder output
            try {
                // Waits up to 12 ms (12000 µs) for output; if it throws, the rest of this drain is
                // abandoned.
                inputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 12000L)
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
            if (inputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The same class-object lock is used again below, so format reports from this
                // encoder are serialized against any other code that locks it.
                synchronized(MediaRecorder.AudioEncoder::class.java) {
                    encodeListener.onOutputFormat(
                        1,
                        mediaCodec.outputFormat
                    )
                }
            } else if (inputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                var encodeSize = bufferInfo.size
                if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Ignore codec config buffers.
                    encodeSize = 0
                }
                if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // Reached EOS, we're done.
                    break
                }
                // Reached for real buffer indices; codec config buffers pass through here with
                // encodeSize 0, so they are released without being forwarded.
                val outputBuffer = mediaCodec.getOutputBuffer(inputIndex)
                if (encodeSize != 0) {
                    // The format is reported again before every non-empty buffer, not only when it
                    // changes.
                    synchronized(MediaRecorder.AudioEncoder::class.java) {
                        encodeListener.onOutputFormat(
                            1,
                            mediaCodec.outputFormat
                        )
                    }
                    encodeListener.onEncodedBuffer(
                        1,
                        outputBuffer!!,
                        bufferInfo
                    )
                    // Later input timestamps are clamped to this value by nextTimestampUs.
                    lastTimestampUs = bufferInfo.presentationTimeUs
                    val aacFrameLength = bufferInfo.size + 7
                    // adtsBuf is reused across iterations and only grows, to header plus payload.
                    if (adtsBuf == null || adtsBuf.size < aacFrameLength) {
                        adtsBuf = ByteArray(aacFrameLength)
                    }
                    writeAdtsHeader(adtsBuf, aacFrameLength)
                    // Copies the payload after the 7-byte header, reading from the buffer after
                    // the listener has already seen it.
                    outputBuffer.get(adtsBuf, 7, bufferInfo.size)
                }
                mediaCodec.releaseOutputBuffer(inputIndex, false)
            }
        } while (inputIndex >= 0 && RecorderState.isRunning)
    }

    fun start() {
        mediaCodec.start()
    }

    fun stop() {
        mediaCodec.stop()
    }

    fun release() {
        mediaCodec.release()
    }
}
