/*
 * Base class for GPU image algorithms. Construction asks the native bridge to create the algorithm
 * for the given key and keeps the returned handle, which every later call uses. Subclasses wrap
 * that handle in NativeParams to push named long, float, boolean or byte values, and release frees
 * the native object.
 */
package com.fenvaro.media.matrix.proc.algorithms

import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge

/**
 * IMAGE ALGORITHM
 *
 * Image algorithms provide algorithms for processing images.
 */
abstract class Algorithm(key: AlgorithmKey) {

    /**
     * The native object is created while the base constructor runs, before any subclass property
     * such as params exists, and it receives a reference to this object.
     */
    protected val nativeHandle: Long = GpuImageProcNativeBridge.createAlgorithm2(key.key, this)
    val handle: Long get() = nativeHandle
    var enabled: Boolean = true

    fun release() {
        GpuImageProcNativeBridge.releaseAlgorithm(nativeHandle)
    }

    inner class NativeParams(nativeAlgorithm: Long) {
        /**
         * The params handle is fetched once per NativeParams instance, and each setter forwards
         * the name and value unchanged.
         */
        private val handle = GpuImageProcNativeBridge.getParams(nativeAlgorithm)
        fun setLong(paramName: String, value: Long) {
            GpuImageProcNativeBridge.setLongParam(handle, paramName, value)
        }

        fun setFloat(paramName: String, value: Float) {
            GpuImageProcNativeBridge.setFloatParam(handle, paramName, value)
        }

        fun setBool(paramName: String, value: Boolean) {
            GpuImageProcNativeBridge.setBoolParam(handle, paramName, value)
        }

        fun setBytes(paramName: String, value: ByteArray?) {
            GpuImageProcNativeBridge.setBytesParam(handle, paramName, value)
        }
    }
}
