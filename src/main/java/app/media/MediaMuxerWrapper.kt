/*
 * Feeds encoded samples into an MP4 MediaMuxer, which only starts once both an audio track and a
 * video track are added while RecorderState is running. setOutputPath must come first, because
 * until the muxer exists, addTrack yields null and the track stays unregistered. writeSample drops
 * samples until the muxer has started, and stop resets every field, so each recording needs a new
 * path and new tracks.
 */
package app.media

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import app.recorder.RecorderState
import java.nio.ByteBuffer

class MediaMuxerWrapper : MuxerSink {

    private var audioTrackIndex: Int? = null
    private var videoTrackIndex: Int? = null
    private var started = false
    private var muxer: MediaMuxer? = null

    override fun addAudioTrack(mediaFormat: MediaFormat) {
        // Repeated format reports are ignored once the track has an index.
        if (audioTrackIndex != null) return
        audioTrackIndex = muxer?.addTrack(mediaFormat)
        if (videoTrackIndex != null && audioTrackIndex != null) {
            // If recording is not running when the second track arrives, the muxer is not started,
            // and later add calls return early.
            if (RecorderState.isRunning) {
                muxer?.start()
                started = true
            }
        }
    }

    override fun addVideoTrack(mediaFormat: MediaFormat) {
        if (videoTrackIndex != null) return
        videoTrackIndex = muxer?.addTrack(mediaFormat)
        if (videoTrackIndex != null && audioTrackIndex != null) {
            if (RecorderState.isRunning) {
                muxer?.start()
                started = true
            }
        }
    }

    override fun writeSample(
        trackType: Int,
        byteBuf: ByteBuffer,
        bufferInfo: MediaCodec.BufferInfo
    ) {
        if (audioTrackIndex != null && videoTrackIndex != null && RecorderState.isRunning && started) {
            // This changes the caller's BufferInfo, so codec config data goes to the muxer as an
            // empty sample.
            if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                // Codec config data is not written as a sample.
                bufferInfo.size = 0
            }
            when(trackType) {
                0 -> { // video
                    try {
                        muxer?.writeSampleData(videoTrackIndex!!, byteBuf, bufferInfo)
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    }
                }
                1 -> { // audio
                    try {
                        muxer?.writeSampleData(audioTrackIndex!!, byteBuf, bufferInfo)
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Stop and release each have their own try, so release still runs if stop throws; setting
     * muxer to null means setOutputPath is needed again.
     */
    override fun stop() {
        started = false
        audioTrackIndex = null
        videoTrackIndex = null
        try {
            muxer?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            muxer?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        muxer = null
    }

    override fun setOutputPath(outPath: String) {
        muxer = MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    }
}
