/*
 * Passes FaceAr's requests through to FaceArEngine, mostly one call per method. initialize first
 * copies the bundled model and lookup assets into a cache directory, then gives the engine that
 * directory. The callback is kept here as well, so that isEnabled can require both a callback and
 * a ready engine.
 */
package com.fenvaro.camera.facear

import android.content.Context
import android.util.Log
import android.view.Surface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class FaceArProcessor {
    private val engine = FaceArEngine()
    private var callback: FaceArCallback? = null

    fun initialize(context: Context) {
        // runBlocking returns only after every coroutine launched in its scope has finished, so
        // all copies are done or abandoned before the engine reads the directory. The calling
        // thread is blocked until then.
        runBlocking(Dispatchers.IO) { prepareNeedAssetToCache(context) }
        engine.initialize(context.cacheDir.path + "/mediapipe_asset_cache")
    }

    fun start() = engine.start()

    fun resume() = engine.resume()

    fun pause() = engine.pause()

    fun release() = engine.release()

    fun setCallback(callback: FaceArCallback?) {
        this.callback = callback
        engine.setCallback(callback)
    }

    fun setSize(width: Int, height: Int) = engine.setSize(width, height)

    fun setSurface(surface: Surface?) = engine.setOutputSurface(surface)

    fun open() = engine.emitFrames()

    fun endRecording() = engine.stopFrames()

    fun isTracking(): Boolean = engine.isTracking()

    fun isReady(): Boolean = engine.isReady()

    /**
     * This stays false until a non-null callback is set, even when the engine reports that it is
     * ready.
     */
    fun isEnabled(): Boolean = callback != null && engine.isReady()

    // Copies the model assets into the cache directory, one IO job per file.
    private fun CoroutineScope.prepareNeedAssetToCache(context: Context) {
        val parent = File(context.cacheDir.path + "/mediapipe_asset_cache")
        if (!parent.exists() || !parent.isDirectory) {
            parent.mkdirs()
        }
        val assets = arrayOf(
            "face_detection_short_range.tflite",
            "face_landmark.tflite",
            "geometry_pipeline_metadata_landmarks.binarypb",
            "skinbrightnesslut.pngblob",
        )
        // Each asset gets its own IO coroutine, so the four files are copied in parallel under the
        // runBlocking scope.
        for (i in assets.indices) {
            val assetFileName = assets[i]
            launch(Dispatchers.IO) {
                try {
                    val dest = "${context.cacheDir.path}/mediapipe_asset_cache/$assetFileName"
                    val file = File(dest)
                    // A file that already exists is not copied again, so later initializations
                    // reuse the cached copy.
                    if (!file.exists()) {
                        file.createNewFile()
                        context.assets.open(assetFileName).use { `is` ->
                            FileOutputStream(dest).use { fos ->
                                val buf = ByteArray(1024)
                                var len: Int
                                // read returns -1 at the end of the stream; otherwise len is the
                                // number of bytes read, from 1 to 1024, and only those bytes are
                                // written.
                                while (`is`.read(buf).also { len = it } != -1) {
                                    fos.write(buf, 0, len)
                                }
                            }
                        }
                    }
                } catch (e: IOException) {
                    // Deleting the partial file after an IOException makes the existence check
                    // copy it again on the next initialize.
                    File("${context.cacheDir.path}/mediapipe_asset_cache/$assetFileName").delete()
                    Log.e(tag, "${e.message}")
                }
            }

        }
    }

    /**
     * Log lines use FaceAr's simple class name, "FaceAr", as their tag.
     */
    private val tag: String
        get() = FaceAr::class.java.simpleName
}
