/*
 * Loads the generated callback proxy class by its fully qualified name through reflection and
 * creates an instance, logging and returning null when the class is absent or cannot be
 * instantiated.
 */
package com.fenvaro.camera.fa.puzzle

import android.util.Log

object FaCameraCallbackUtils {
    /**
     * Each call builds a new instance; callers must handle null.
     */
    fun createProxy(): GeneratedFaCameraCallbackProxy? {
        try {
            // The implementation is generated, so it is loaded by name.
            return Class.forName("com.fenvaro.camera.fa.puzzle.GeneratedFaCameraCallbackProxyImpl")
                .newInstance() as GeneratedFaCameraCallbackProxy
        } catch (e: ClassNotFoundException) {
            Log.e("FaCameraCallbackUtils", "ClassNotFoundException  " + e.message)
        } catch (e: InstantiationException) {
            Log.e("FaCameraCallbackUtils", "InstantiationException  " + e.message)
        } catch (e: IllegalAccessException) {
            Log.e("FaCameraCallbackUtils", "IllegalAccessException  " + e.message)
        }
        return null
    }
}
