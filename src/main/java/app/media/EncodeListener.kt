/*
 * Receives encoder output: the format first, then encoded buffers with their BufferInfo; in the
 * encoders shown, type 1 is audio.
 */
package app.media

import android.media.MediaCodec
import android.media.MediaFormat
import java.nio.ByteBuffer

interface EncodeListener {
    fun onOutputFormat(type: Int, format: MediaFormat)

    fun onEncodedBuffer(
        type: Int,
        buffer: ByteBuffer,
        bufferInfo: MediaCodec.BufferInfo
    )
}
