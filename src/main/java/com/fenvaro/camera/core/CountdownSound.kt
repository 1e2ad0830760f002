/*
 * Plays two short beep sounds through a SoundPool tied to a Lifecycle. Construction registers the
 * object as an observer and, in the lifecycle's coroutine scope, builds the pool and then loads
 * both clips on the IO dispatcher, keeping their sound IDs. playBeep launches in the same scope
 * and plays the matching clip only once its ID has been set. onDestroy unregisters the observer
 * and releases the pool. If building the pool throws, the pool stays null, so loading, playing and
 * releasing all do nothing afterwards.
 */
package com.fenvaro.camera.core

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CountdownSound(context: Context, private val lifecycle: Lifecycle) :
    DefaultLifecycleObserver {

    companion object {}

    enum class BeepType {
        BeepOnce,
        BeepTwice,
    }

    /**
     * Null until the init coroutine builds the pool, and stays null if building fails.
     */
    private var soundPool: SoundPool? = null
    /**
     * Sound IDs from load; while still null, playBeep silently skips the requested beep.
     */
    private var beepOnceId: Int? = null
    private var beepTwiceId: Int? = null

    init {
        lifecycle.addObserver(this)
        lifecycle.coroutineScope.launch {
            try {
                // Up to five beeps can sound at once, and the system stream type decides which
                // volume control governs them.
                soundPool = SoundPool.Builder()
                    .setMaxStreams(5)
                    .setAudioAttributes(
                        AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_SYSTEM)
                            .build()
                    ).build()
            } catch (e: IllegalArgumentException) {
                Log.e("CountdownSound", "build SoundPool fialed! Error:$e")
            } catch (e: RuntimeException) {
                Log.e("CountdownSound", "build SoundPool fialed! Error:$e")
            }
            // Sound files are loaded off the main thread
            withContext(Dispatchers.IO) {
                beepOnceId = soundPool?.load(context, R.raw.beep_once, 1)
                beepTwiceId = soundPool?.load(context, R.raw.beep_twice, 1)
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        lifecycle.removeObserver(this)
        lifecycle.coroutineScope.launch {
            soundPool?.release()
        }
    }

    fun playBeep(type: BeepType) {
        lifecycle.coroutineScope.launch {
            if (type == CountdownSound.BeepType.BeepOnce && beepOnceId != null) {
                // Full left and right volume, priority 0, no looping (0) and normal playback rate
                // (1f).
                soundPool?.play(beepOnceId!!, 1f, 1f, 0, 0, 1f)
            } else if (type == CountdownSound.BeepType.BeepTwice && beepTwiceId != null) {
                soundPool?.play(beepTwiceId!!, 1f, 1f, 0, 0, 1f)
            }
        }
    }

}
