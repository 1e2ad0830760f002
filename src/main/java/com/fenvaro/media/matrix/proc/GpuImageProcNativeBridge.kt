/*
 * Routes image-processing calls either to JNI functions in the fenvaro_image_proc library or to
 * CpuImageProc, choosing once per process by whether that library loaded. Callers use the wrapper
 * members, which take and return opaque Long handles for processors, algorithms, frames, outputs
 * and buffers. A handle from createGpuImageProc2 or createAlgorithm2 is then passed back to the
 * add, remove, parameter, input and release wrappers. Wrappers with no CPU counterpart do nothing
 * or return 0L when the library is absent. The on* members carry events the other way, to Kotlin
 * processors, texture inputs, data outputs, algorithms and frame wrappers.
 */
package com.fenvaro.media.matrix.proc

import android.graphics.Bitmap
import com.fenvaro.media.matrix.proc.algorithms.Algorithm
import com.fenvaro.media.matrix.proc.glutils.SurfaceTextureInput
import com.fenvaro.media.matrix.proc.glutils.TextureFrame
import com.fenvaro.media.matrix.proc.glutils.TextureFrameWrapper
import com.fenvaro.media.matrix.proc.output.ImageDataOutput
import com.fenvaro.media.matrix.proc.output.TextureDataOutput
import java.lang.ref.SoftReference

class GpuImageProcNativeBridge {

    companion object {

        /**
         * The library is loaded in this class's static initializer, before the first call to any
         * member. Where it is missing, the members below that end in 2 (and the parameter calls)
         * run on the CPU stand-in instead of the externals.
         */
        @JvmStatic
        val isNativeLoaded: Boolean = try {
            // System.loadLibrary maps the name to the platform file name, libfenvaro_image_proc.so
            // on Android, and searches the app's native library paths for it.
            System.loadLibrary("fenvaro_image_proc")
            true
        } catch (e: UnsatisfiedLinkError) {
            false
        }

        /**
         * isNativeLoaded never changes after initialization, so every handle a process gets comes
         * from one backend, and passing handles among these wrappers never mixes native and CPU
         * values; this handle is the one getParams, the set*Param members, addAlgorithm2,
         * removeAlgorithm2 and releaseAlgorithm take.
         */
        @JvmStatic
        fun createAlgorithm2(algorithmType: Long, algorithm: Algorithm?): Long =
            if (isNativeLoaded) createAlgorithm(algorithmType, algorithm) else CpuImageProc.createAlgorithm(algorithmType, algorithm)

        @JvmStatic
        fun getParams(algorithmHandle: Long): Long =
            if (isNativeLoaded) getParameter(algorithmHandle) else CpuImageProc.getParameter(algorithmHandle)

        /**
         * The native side has one typed setter per value kind, while the CPU branch relies on
         * Kotlin overload resolution of CpuImageProc.setParameter by the value's static type; a
         * null key is passed on unchanged to either backend.
         */
        @JvmStatic
        fun setLongParam(handle: Long, key: String?, value: Long) =
            if (isNativeLoaded) setParameterLong(handle, key, value) else CpuImageProc.setParameter(handle, key, value)

        @JvmStatic
        fun setFloatParam(handle: Long, key: String?, value: Float) =
            if (isNativeLoaded) setParameterFloat(handle, key, value) else CpuImageProc.setParameter(handle, key, value)

        @JvmStatic
        fun setBoolParam(handle: Long, key: String?, value: Boolean) =
            if (isNativeLoaded) setParameterBoolean(handle, key, value) else CpuImageProc.setParameter(handle, key, value)

        @JvmStatic
        fun setBytesParam(handle: Long, key: String?, value: ByteArray?) =
            if (isNativeLoaded) setParameterByteArray(handle, key, value) else CpuImageProc.setParameter(handle, key, value)

        /** The native side releases an algorithm when its processor lets it go; nothing to call there. */
        @JvmStatic
        fun releaseAlgorithm(algorithmHandle: Long) {
            if (!isNativeLoaded) CpuImageProc.releaseAlgorithm(algorithmHandle)
        }

        /**
         * The CPU branch receives none of the three arguments, so without the library the
         * GpuImageProc object is not handed over by this call.
         */
        @JvmStatic
        fun createGpuImageProc2(parentContext: Long, threadName: String?, gpuImageProc: GpuImageProc?): Long =
            if (isNativeLoaded) createGpuImageProc(parentContext, threadName, gpuImageProc) else CpuImageProc.createProcessor()

        /**
         * Without the library this yields 0L, which a caller may pass on as a parent context;
         * createCACOTextureBuffer2 also returns 0L in that case.
         */
        @JvmStatic
        fun getGpuImageProcGlContext2(handle: Long): Long =
            if (isNativeLoaded) getGpuImageProcGlContext(handle) else 0L

        /**
         * This wrapper and the stream-mode, frame-sending, buffer, transform-matrix and
         * frame-wrapper ones have no CPU branch, so without the library they return without doing
         * anything.
         */
        @JvmStatic
        fun setGpuImageProcDataOutput2(handle: Long, outputHandle: Long) {
            if (isNativeLoaded) setGpuImageProcDataOutput(handle, outputHandle)
        }

        @JvmStatic
        fun setGpuImageProcIsStreamMode2(handle: Long, isStreamMode: Boolean) {
            if (isNativeLoaded) setGpuImageProcIsStreamMode(handle, isStreamMode)
        }

        /**
         * Unlike the stream-mode flag, the can-output flag also reaches CpuImageProc.
         */
        @JvmStatic
        fun setGpuImageProcIsCanOutput2(handle: Long, isCanOutput: Boolean) =
            if (isNativeLoaded) setGpuImageProcIsCanOutput(handle, isCanOutput) else CpuImageProc.setCanOutput(handle, isCanOutput)

        /**
         * The Bitmap is handed to either backend unchanged, null included.
         */
        @JvmStatic
        fun setGpuImageProcInputBitmap2(handle: Long, bitmap: Bitmap?) =
            if (isNativeLoaded) sendGpuImageProcBitmap(handle, bitmap) else CpuImageProc.setInputBitmap(handle, bitmap)

        @JvmStatic
        fun sendGpuImageProcFrame2(handle: Long, frameHandle: Long) {
            if (isNativeLoaded) sendGpuImageProcFrame(handle, frameHandle)
        }

        @JvmStatic
        fun addAlgorithm2(handle: Long, algorithmHandle: Long) =
            if (isNativeLoaded) addAlgorithm(handle, algorithmHandle) else CpuImageProc.addAlgorithm(handle, algorithmHandle)

        @JvmStatic
        fun removeAlgorithm2(handle: Long, algorithmHandle: Long) =
            if (isNativeLoaded) removeAlgorithm(handle, algorithmHandle) else CpuImageProc.removeAlgorithm(handle, algorithmHandle)

        /**
         * The Boolean comes straight from whichever backend ran; this wrapper adds no checks of
         * its own.
         */
        @JvmStatic
        fun applyGpuImageProcBitmap2(handle: Long, image: Bitmap?): Boolean =
            if (isNativeLoaded) applyGpuImageProcBitmap(handle, image) else CpuImageProc.apply(handle, image)

        @JvmStatic
        fun releaseGpuImageProc2(handle: Long) =
            if (isNativeLoaded) releaseGpuImageProc(handle) else CpuImageProc.releaseProcessor(handle)

        @JvmStatic
        fun createImageFrameFromBitmap2(bitmap: Bitmap?): Long =
            if (isNativeLoaded) createImageFrameFromBitmap(bitmap) else CpuImageProc.createImageFrame(bitmap)

        @JvmStatic
        fun getImageFrameWidth2(handle: Long): Int =
            if (isNativeLoaded) getImageFrameWidth(handle) else CpuImageProc.frameWidth(handle)

        @JvmStatic
        fun getImageFrameHeight2(handle: Long): Int =
            if (isNativeLoaded) getImageFrameHeight(handle) else CpuImageProc.frameHeight(handle)

        /**
         * Returns 0L without the library; passing that to setGpuImageProcDataOutput2 has no
         * effect, because that wrapper is guarded too.
         */
        @JvmStatic
        fun createImageOutput(output: ImageDataOutput): Long =
            if (isNativeLoaded) createImageDataOutput(output) else 0L

        @JvmStatic
        fun createTextureOutput(output: TextureDataOutput): Long =
            if (isNativeLoaded) createTextureDataOutput(output) else 0L

        @JvmStatic
        fun createCACOTextureBuffer2(parentContext: Long, threadName: String?): Long =
            if (isNativeLoaded) createCACOTextureBuffer(parentContext, threadName) else 0L

        @JvmStatic
        fun setCACOTextureBufferDataOutput2(bufferHandle: Long, outputHandle: Long) {
            if (isNativeLoaded) setCACOTextureBufferDataOutput(bufferHandle, outputHandle)
        }

        @JvmStatic
        fun releaseCACOTextureBuffer2(bufferHandle: Long) {
            if (isNativeLoaded) releaseCACOTextureBuffer(bufferHandle)
        }

        @JvmStatic
        fun updateTransformMatrix2(frameHandle: Long, matrix: FloatArray?) {
            if (isNativeLoaded) updateTransformMatrix(frameHandle, matrix)
        }

        @JvmStatic
        fun onTextureFrameAvailable2(wrapperHandle: Long) {
            if (isNativeLoaded) onTextureFrameAvailable(wrapperHandle)
        }

        @JvmStatic
        fun releaseTextureFrameWrapper2(wrapperHandle: Long) {
            if (isNativeLoaded) releaseTextureFrameWrapper(wrapperHandle)
        }

        /**
         * JvmStatic makes these on* members static methods of GpuImageProcNativeBridge itself, the
         * form that a JNI static-method lookup by name and signature needs, so keep names and
         * parameter types stable if native code calls them.
         */
        @JvmStatic
        fun onGpuImageProcGlPrepared(gpuImageProc: GpuImageProc?) {
            // A null processor is ignored; GL preparation maps to prepare and GL release maps to
            // flush.
            gpuImageProc?.let {
                it.prepare()
            }
        }

        @JvmStatic
        fun onGpuImageProcGlReleased(gpuImageProc: GpuImageProc?) {
            gpuImageProc?.let {
                it.flush()
            }
        }

        @JvmStatic
        fun onTextureIdCreated(ref: SoftReference<*>, texId: Int) {
            // get returns null once the collector has cleared the soft referent, and then the
            // callback does nothing; a referent that is not a SurfaceTextureInput is skipped
            // without error.
            val reference = ref.get()
            reference?.let {
                if (it is SurfaceTextureInput)
                    it.bindTexture(texId)
            }
        }

        @JvmStatic
        fun onTextureIdDestroy(ref: SoftReference<*>, texId: Int) {
            // Uses the same cleared-reference and type checks as onTextureIdCreated, here ending
            // in releaseTexture for the given id.
            val reference = ref.get()
            reference?.let {
                if (it is SurfaceTextureInput)
                    it.releaseTexture(texId)
            }
        }

        @JvmStatic
        fun onNewTextureFrame(
            ref: SoftReference<*>,
            frameHandle: Long,
            textureName: Int,
            width: Int,
            height: Int
        ) {
            // The frame handle, texture name and size reach the input unchanged; if the referent
            // is gone, the frame is dropped here without notice.
            val reference = ref.get()
            reference?.let {
                if (it is SurfaceTextureInput)
                    it.submitFrame(frameHandle, textureName, width, height)
            }
        }

        @JvmStatic
        fun updateTexImageWhenRendering(ref: SoftReference<*>) {
            val reference = ref.get()
            reference?.let {
                if (it is SurfaceTextureInput)
                    it.updateTexImage()
            }
        }

        @JvmStatic
        fun onTextureAvailable(
            output: TextureDataOutput,
            frameHandle: Long,
            textureName: Int,
            width: Int,
            height: Int
        ) {
            // A new TextureFrame is built for each callback, so the output gets a fresh object
            // around the native frame handle every time.
            output.accept(TextureFrame(frameHandle, textureName, width, height))
        }

        @JvmStatic
        fun onImageAvailable(output: ImageDataOutput, data: ByteArray?, width: Int, height: Int) {
            // Data and size pass through unchanged, so a null array reaches writeData as null.
            output.writeData(data, width, height)
        }

        /**
         * Release only clears enabled on the Kotlin object, and a null algorithm is ignored.
         */
        @JvmStatic
        fun onAlgorithmReleased(algorithm: Algorithm?) {
            algorithm?.let {
                it.enabled = false
            }
        }

        @JvmStatic
        fun onTextureFrameWrapperReleased(ref: SoftReference<*>) {
            // The star projection is needed because the wrapper's type argument is erased at run
            // time; other referent types and a cleared reference are ignored.
            val reference = ref.get()
            reference?.let {
                if (it is TextureFrameWrapper<*>)
                    it.release()
            }
        }

        /**
         * Each external binds to a native function in fenvaro_image_proc by class, name and
         * parameter types, so any change here must match the native side. The Long handles are
         * opaque values that only the native code interprets.
         */
        @JvmStatic
        external fun getGpuImageProcGlContext(converter_handle: Long): Long

        /**
         * Calling an external while isNativeLoaded is false throws UnsatisfiedLinkError. Only the
         * wrapper members above check the flag, so direct callers of externals such as
         * createTextureFrameWrapper, rgbaEncodeTojpeg or the converter functions must check it
         * themselves.
         */
        @JvmStatic
        external fun sendGpuImageProcFrame(contextHandle: Long, frameHandle: Long)

        @JvmStatic
        external fun sendGpuImageProcImageFrame(contextHandle: Long, imageFrameHandle: Long)

        @JvmStatic
        external fun sendGpuImageProcBitmap(contextHandle: Long, bitmap: Bitmap?)

        @JvmStatic
        external fun sendGpuImageProcByteArray(
            contextHandle: Long,
            data: ByteArray?,
            frameSizeW: Int,
            frameSizeH: Int,
            mode: Int
        )

        @JvmStatic
        external fun createImageDataOutput(output: ImageDataOutput): Long

        @JvmStatic
        external fun createTextureDataOutput(output: TextureDataOutput): Long

        @JvmStatic
        external fun getImageFrameWidth(image_handle: Long): Int

        @JvmStatic
        external fun getImageFrameHeight(image_handle: Long): Int

        @JvmStatic
        external fun createAlgorithm(algorithmType: Long, algorithm: Algorithm?): Long

        @JvmStatic
        external fun addAlgorithm(contextHandle: Long, algorithmHandle: Long)

        @JvmStatic
        external fun removeAlgorithm(contextHandle: Long, algorithmHandle: Long)

        @JvmStatic
        external fun invalidateAlgorithm(algorithmHandle: Long)

        @JvmStatic
        external fun releaseTextureFrameWrapper(wrapperHandle: Long)

        @JvmStatic
        external fun getParameter(algorithmHandle: Long): Long

        @JvmStatic
        external fun createCACOTextureBuffer(parent_context: Long, threadName: String?): Long

        @JvmStatic
        external fun setCACOTextureBufferDataOutput(bufferHandle: Long, outputHandle: Long)

        @JvmStatic
        external fun sendCACOTextureBufferFrame(bufferHandle: Long, frameHandle: Long)

        @JvmStatic
        external fun setGpuImageProcIsStreamMode(contextHandle: Long, isStreamMode: Boolean)

        @JvmStatic
        external fun setGpuImageProcDataOutput(contextHandle: Long, outputHandle: Long)

        @JvmStatic
        external fun setGpuImageProcIsCanOutput(contextHandle: Long, isCanOutput: Boolean)

        @JvmStatic
        external fun applyGpuImageProcBitmap(converter_handle: Long, image: Bitmap?): Boolean

        @JvmStatic
        external fun createGpuImageProc(
            parent_context: Long,
            threadName: String?,
            gpuImageProc: GpuImageProc?
        ): Long

        @JvmStatic
        external fun releaseGpuImageProc(contextHandle: Long)

        @JvmStatic
        external fun createImageFrameFromBitmap(bitmap: Bitmap?): Long

        @JvmStatic
        external fun createImageFrameFromBlob(blob: ByteArray?): Long

        @JvmStatic
        external fun updateTransformMatrix(frameHandle: Long, matrix: FloatArray?)

        @JvmStatic
        external fun setParameterInt(algorithmHandle: Long, key: String?, value: Int)

        @JvmStatic
        external fun setParameterFloat(algorithmHandle: Long, key: String?, value: Float)

        @JvmStatic
        external fun setParameterBoolean(algorithmHandle: Long, key: String?, value: Boolean)

        @JvmStatic
        external fun setParameterLong(algorithmHandle: Long, key: String?, value: Long)

        @JvmStatic
        external fun setParameterBitmap(algorithmHandle: Long, key: String?, bitmap: Bitmap?)

        @JvmStatic
        external fun setParameterByteArray(algorithmHandle: Long, key: String?, value: ByteArray?)

        @JvmStatic
        external fun releaseImageFrame(frameHandle: Long)

        /**
         * The surface texture object is passed as a SoftReference, so holding this reference does
         * not by itself keep the object strongly reachable; the on* callbacks above take such
         * references and cope with a cleared one.
         */
        @JvmStatic
        external fun createTextureFrameWrapper(
            surfaceTextureInstance: SoftReference<*>?,
            textureFrameHandle: Int,
            width: Int,
            height: Int
        ): Long

        @JvmStatic
        external fun setTextureFrameLandmarks(wrapperHandle: Long, landmarks: FloatArray?)

        @JvmStatic
        external fun releaseTextureFrame(frameHandle: Long)

        @JvmStatic
        external fun rgbaEncodeTojpeg(rgba: ByteArray?, width: Int, height: Int): ByteArray?

        @JvmStatic
        external fun createExternalTextureConverter(surfaceTextureInstance: SoftReference<*>?, surfaceTexture: Long, eglContextId: String?): Long

        /**
         * The handle returned by createExternalTextureConverter is the converterHandle that these
         * setters, closeExternalTextureConverter and getExternalTextureConverterGlContext take.
         */
        @JvmStatic
        external fun setExternalTextureConverterFlipY(converterHandle: Long, shouldFlip: Boolean)

        @JvmStatic
        external fun setExternalTextureConverterDestSize(converterHandle: Long, width: Int, height: Int)

        @JvmStatic
        external fun setExternalTextureConverterRotation(converterHandle: Long, rotation: Int)

        @JvmStatic
        external fun setExternalTextureConverterNumBuffers(converterHandle: Long, numBuffers: Int)

        @JvmStatic
        external fun setExternalTextureConverterMaxNumBuffers(converterHandle: Long, maxNumBuffers: Int)

        @JvmStatic
        external fun closeExternalTextureConverter(converterHandle: Long)

        @JvmStatic
        external fun getExternalTextureConverterGlContext(converterHandle: Long): Long

        @JvmStatic
        external fun releaseCACOTextureBuffer(bufferHandle: Long)

        @JvmStatic
        external fun onTextureFrameAvailable(wrapperHandle: Long)

        /**
         * The returned handle is the converterHandle that the setTextureToSurfaceConverter*, send,
         * draw, remove, get-context and close externals below take.
         */
        @JvmStatic
        external fun createTextureToSurfaceConverter(
            parentContext: Long,
            threadName: String?,
        ): Long

        @JvmStatic
        external fun setTextureToSurfaceConverterDestSize(
            converterHandle: Long,
            destSizeW: Int,
            destSizeH: Int,
        )

        @JvmStatic
        external fun setTextureToSurfaceConverterFlipY(converterHandle: Long, shouldFlip: Boolean)

        @JvmStatic
        external fun closeTextureToSurfaceConverter(converterHandle: Long)

        @JvmStatic
        external fun removeTextureToSurfaceConverterSurface(converterHandle: Long, surfaceId: Int): Boolean

        /**
         * sourceSurface is typed Any, so Kotlin only checks that it is non-null; which object
         * kinds are accepted is decided on the native side.
         */
        @JvmStatic
        external fun setTextureToSurfaceConverterSurface(
            converterHandle: Long,
            sourceSurface: Any,
            textureName: Int,
            isOes: Boolean
        )

        @JvmStatic
        external fun sendTextureToSurfaceConverterFrame(
            converterHandle: Long,
            textureFrameHandle: Long
        )

        @JvmStatic
        external fun getTextureToSurfaceConverterGlContext(converterHandle: Long): Long

        /**
         * Unlike sendTextureToSurfaceConverterFrame, this takes a raw texture id and size instead
         * of a frame handle.
         */
        @JvmStatic
        external fun drawTextureToSurfaceConverterFrame(
            converterHandle: Long,
            textureId: Int,
            width: Int,
            height: Int
        )
    }
}
