/*
 * Sink for encoded media: the recorder sets a file per segment, registers track formats as the
 * encoders report them, then streams samples and stops.
 */
package app.media

import android.media.MediaCodec
import android.media.MediaFormat
import java.nio.ByteBuffer

/**
 * Abstracts the muxing / container-writing step.
 */
interface MuxerSink {
    fun setOutputPath(path: String)
    fun addAudioTrack(mediaFormat: MediaFormat)
    fun addVideoTrack(mediaFormat: MediaFormat)
    fun writeSample(trackType: Int, byteBuf: ByteBuffer, bufferInfo: MediaCodec.BufferInfo)
    fun stop()
}
