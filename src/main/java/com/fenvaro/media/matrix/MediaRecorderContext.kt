/*
 * Declares the native hooks for a recorder: create and destroy a native context, register a
 * listener, start recording to an output URL with size, bitrate, frame rate and rotation, stop,
 * and push preview frames and audio buffers.
 */
package com.fenvaro.media.matrix

import com.fenvaro.media.matrix.recorder.OnRecordListener

abstract class MediaRecorderContext {
    private var mNativeContextHandle: Long = 0

    protected external fun native_CreateContext()
    protected external fun native_DestroyContext()

    protected external fun native_SetOnRecordListener(listener: OnRecordListener)

    /**
     * Returns the native status code; the Kotlin side adds no checks on the arguments.
     */
    protected external fun native_StartRecord(
        outUrl: String,
        frameWidth: Int,
        frameHeight: Int,
        videoBitRate: Long,
        fps: Int,
        rotate: Int
    ): Int

    protected external fun native_StopRecord(): Int

    protected external fun native_OnPreviewFrame(format: Int, data: ByteArray, length: Int, linesize: Int)
    protected external fun native_OnAudioData(data: ByteArray, length: Int)
}
