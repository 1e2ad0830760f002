/*
 * Holds fixed encoder settings for AVC video and AAC audio, sized and timed from a RecordFormat,
 * and builds the MediaFormat objects the encoders are configured with.
 */
package app.media

import android.media.MediaCodecInfo
import android.media.MediaFormat
import app.recorder.RecordFormat

class MediaFormatCompat(recordFormat: RecordFormat) {

    val videoMime       = MediaFormat.MIMETYPE_VIDEO_AVC
    val audioMime       = MediaFormat.MIMETYPE_AUDIO_AAC

    /**
     * 8 * 1024 * 1024 = 8388608 bits per second; the I-frame interval is in seconds.
     */
    private val videoBitrate    = 8 * 1024 * 1024
    private val iFrameInterval  = 1
    private val frameRate       = recordFormat.frameRate()

    private val aacProfile       = MediaCodecInfo.CodecProfileLevel.AACObjectLC
    private val audioSampleRate  = 44100
    private val audioChannelCount = 1
    /**
     * 44100 * 2 = 88200 bits per second for mono AAC.
     */
    private val audioBitrate     = audioSampleRate * 2

    private val width  = recordFormat.width()
    private val height = recordFormat.height()

    /** Build the MediaFormat for audio encoding. */
    fun buildAudioFormat(): MediaFormat =
        MediaFormat.createAudioFormat(audioMime, audioSampleRate, audioChannelCount).apply {
            setInteger(MediaFormat.KEY_AAC_PROFILE, aacProfile)
            setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate)
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 10240)
        }

    /** Build the MediaFormat for video encoding. */
    fun buildVideoFormat(): MediaFormat =
        MediaFormat.createVideoFormat(videoMime, width, height).apply {
            setInteger(MediaFormat.KEY_COLOR_FORMAT, defaultColorFormat)
            setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
            setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval)
        }

    companion object {
        /**
         * Evaluated once per process and shared by every instance and by
         * MediaCodecRecorder.encodeFrame; it is -1 when no AVC encoder offers a wanted layout.
         */
        val defaultColorFormat = MediaCodecUtils.selectColorFormat()
    }
}
