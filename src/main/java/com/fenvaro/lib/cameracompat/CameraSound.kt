package com.fenvaro.lib.cameracompat

import android.content.Context
import android.media.MediaActionSound

/**
 * The camera's focus and shutter sounds.
 */
object CameraSound {
    const val FOCUS = 0
    const val SHUTTER = 1

    @JvmStatic
    fun create(context: Context, enabled: Boolean): Player = Player(enabled)

    class Player internal constructor(private val enabled: Boolean) {
        private var sound: MediaActionSound? = MediaActionSound().apply {
            load(MediaActionSound.FOCUS_COMPLETE)
            load(MediaActionSound.SHUTTER_CLICK)
        }

        /** Plays [FOCUS] or [SHUTTER]; does nothing once released or when created disabled. */
        fun play(which: Int) {
            if (!enabled) return
            sound?.play(if (which == FOCUS) MediaActionSound.FOCUS_COMPLETE else MediaActionSound.SHUTTER_CLICK)
        }

        fun release() {
            sound?.release()
            sound = null
        }
    }
}
