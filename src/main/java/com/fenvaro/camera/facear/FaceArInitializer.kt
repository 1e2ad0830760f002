/*
 * As an App Startup initializer, loads the native library mediapipe_jni through ReLinker. When the
 * load reports success or failure, it asks the FaceAr singleton to initialize with the given
 * context, and that request is processed on FaceAr's own thread.
 */
package com.fenvaro.camera.facear

import android.content.Context
import android.util.Log
import androidx.startup.Initializer
import com.getkeepsafe.relinker.ReLinker

class FaceArInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        loadNativeLibrary(context)
    }

    /**
     * It declares no other initializers that must run before it.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }

    fun loadNativeLibrary(context: Context) {
        ReLinker.loadLibrary(context, "mediapipe_jni", object : ReLinker.LoadListener {
            override fun failure(t: Throwable) {
                // Retry the load with logging enabled. A second failure is logged, and FaceAr is
                // initialized either way.
                try {
                    ReLinker.log { message ->
                        Log.e(TAG, "$message")
                    }.loadLibrary(context, "mediapipe_jni")
                } catch (e: Throwable) {
                    Log.e(TAG, "mediapipe_jni not loaded: ${e.message}")
                }
                // The retry runs once, and the result is only logged; nothing else records whether
                // the library loaded.
                FaceAr.getInstance().initialize(context)
            }

            override fun success() {
                FaceAr.getInstance().initialize(context)
            }
        })
    }

    companion object {
        private const val TAG = "FaceArInitializer"
    }
}
