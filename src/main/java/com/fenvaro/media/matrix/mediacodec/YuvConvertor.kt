/*
 * Converts YUV frames to I420 or NV12, using the native library when it loads and a Kotlin
 * fallback otherwise. Call init before any conversion and again after reset, since both convert
 * methods throw while the handle is unset. Init and reset share the handle and fallback fields, so
 * calls should not overlap across threads.
 */
package com.fenvaro.media.matrix.mediacodec

object YuvConvertor {
    /** Without the native library, YuvConvertorFallback converts the frames. */
    private val nativeLoaded: Boolean = try {
        System.loadLibrary("yuv-convertor")
        true
    } catch (e: UnsatisfiedLinkError) {
        false
    }

    private var fallback: YuvConvertorFallback? = null

    /**
     * -1 means not initialised; fallback mode sets it to 0 so the convert checks pass without a
     * native object.
     */
    private var nativeHandle: Long = -1

    fun init(width: Int, height: Int, bufferFormat: Int) {
        // Resetting first frees any earlier native handle, so calling init again does not leak it.
        reset()

        if (!nativeLoaded) {
            fallback = YuvConvertorFallback(width, height)
            nativeHandle = 0
            return
        }
        nativeHandle = native_Init(width, height, bufferFormat)
    }

    fun convertToI420(data: ByteArray, length: Int): ByteArray {
        if (nativeHandle == -1L) {
            throw IllegalStateException("YuvConvertor not init.")
        }

        // The fallback wins when present and ignores length, converting the whole array.
        fallback?.let { return it.toI420(data) }
        return native_ConvertToI420(nativeHandle, data, length)
    }

    fun convertToNV12(data: ByteArray, length: Int): ByteArray {
        if (nativeHandle == -1L) {
            throw IllegalStateException("YuvConvertor not init.")
        }

        fallback?.let { return it.toNV12(data) }
        return native_ConvertToNV12(nativeHandle, data, length)
    }

    fun reset() {
        // Only a handle from native_Init is released; in fallback mode the 0 handle has no native
        // object behind it.
        if (nativeHandle != -1L && fallback == null) {
            release(nativeHandle)
        }
        fallback = null

        nativeHandle = -1
    }

    private external fun native_Init(width: Int, height: Int, pixelFormat: Int): Long
    private external fun release(handle: Long)
    private external fun native_ConvertToI420(handle: Long, data: ByteArray, length: Int): ByteArray
    private external fun native_ConvertToNV12(handle: Long, data: ByteArray, length: Int): ByteArray
}
