/*
 * Keeps one process-wide FaceAr that runs FaceArProcessor work on its own HandlerThread. The
 * setters and the lifecycle events do not call the processor; they post numbered messages, and
 * MessageHandler maps each code to one processor method. The thread handles those messages one at
 * a time, in the order they were posted. The status queries isTracking, isReady and isEnabled call
 * the processor directly on the caller's thread. setCallback subscribes this object to the owner's
 * lifecycle, so that owner's create, resume, pause and destroy events drive the processor's start,
 * resume, pause and release.
 */
package com.fenvaro.camera.facear

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.view.Surface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

class FaceAr private constructor() :
    LifecycleObserver {
    /**
     * The thread's single looper is the one place where processor methods reached through messages
     * run.
     */
    private val thread = HandlerThread("FaceAr-Th")
    private val processor = FaceArProcessor()
    private var handler: Handler?
    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * The thread must be started first, because a HandlerThread's looper is null until the thread
     * is running.
     */
    init {
        thread.start()
        handler = MessageHandler(thread.looper)
    }

    fun setCallback(lifecycleOwner: LifecycleOwner, callback: FaceArCallback) {
        // If the owner is already resumed, addObserver replays ON_CREATE and ON_RESUME right away,
        // so messages 2 and 3 are queued before 17 and the processor starts before it has a
        // callback.
        lifecycleOwner.lifecycle.addObserver(this)
        this.lifecycleOwner = lifecycleOwner
        // Message 17 carries the callback in obj, and MessageHandler hands it to
        // processor.setCallback.
        handler?.obtainMessage(17)?.apply {
            obj = callback
        }?.sendToTarget()
    }

    fun isTracking(): Boolean {
        return processor.isTracking()
    }

    fun isReady(): Boolean {
        return processor.isReady()
    }

    fun isEnabled(): Boolean {
        return processor.isEnabled()
    }

    fun initialize(context: Context) {
        handler?.obtainMessage(1)?.apply {
            // The application context is posted, so the queued message does not hold on to an
            // Activity until the thread reaches it.
            obj = context.applicationContext
        }?.sendToTarget()
    }

    fun setSize(width: Int, height: Int) {
        // Width travels in arg1 and height in arg2, which avoids boxing them into obj.
        handler?.obtainMessage(18)?.apply {
            arg1 = width
            arg2 = height
        }?.sendToTarget()
    }

    /** Hands the next rendered frame to the callback's onRgbaFrame, and more while recording. */
    fun open() {
        handler?.obtainMessage(20)?.sendToTarget()
    }

    /** Stops handing frames to the callback. */
    fun endRecording() {
        handler?.obtainMessage(21)?.sendToTarget()
    }

    fun setSurface(surface: Surface?) {
        // A null surface is posted unchanged, and the processor receives null.
        handler?.obtainMessage(19)?.apply {
            obj = surface
        }?.sendToTarget()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        handler?.obtainMessage(2)?.sendToTarget()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        // The observer is removed before the owner check, so any destroyed owner stops sending
        // events.
        owner.lifecycle.removeObserver(this)
        // An owner that a later setCallback replaced gets no release. Only the current owner's
        // destroy releases the processor and clears the field.
        if (owner !== lifecycleOwner) return
        handler?.obtainMessage(5)?.sendToTarget()
        lifecycleOwner = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause(owner: LifecycleOwner) {
        handler?.obtainMessage(4)?.sendToTarget()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(owner: LifecycleOwner) {
        handler?.obtainMessage(3)?.sendToTarget()
    }

    // Creates the instance lazily on first use, with double-checked locking.
    open class SingletonHolder<out T : Any>(creator: () -> T) {
        /**
         * The creator is set to null after its single use, so the lambda is not kept.
         */
        private var creator: (() -> T)? = creator

        /**
         * Volatile lets the first check, which reads without the lock, see an instance only after
         * it is fully constructed.
         */
        @Volatile
        private var instance: T? = null

        fun getInstance(): T {
            val i = instance
            if (i != null) return i
            return synchronized(this) {
                // This second check covers two threads that both found null before one of them
                // took the lock.
                val i2 = instance
                if (i2 != null) return i2
                val created = creator!!.invoke()
                instance = created
                creator = null
                created
            }
        }
    }

    // Runs all processor work on the face AR thread.
    inner class MessageHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            // Codes 1 to 5 are setup and lifecycle, and 17 to 21 are setters. Any other code is
            // ignored.
            when (msg.what) {
                1 -> {
                    processor.initialize(msg.obj as Context)
                }

                2 -> {
                    processor.start()
                }

                3 -> {
                    processor.resume()
                }

                4 -> {
                    processor.pause()
                }

                5 -> {
                    processor.release()
                }

                17 -> {
                    processor.setCallback(msg.obj as FaceArCallback?)
                }

                18 -> {
                    processor.setSize(msg.arg1, msg.arg2)
                }

                19 -> {
                    processor.setSurface(msg.obj as Surface?)
                }

                20 -> {
                    processor.open()
                }

                21 -> {
                    processor.endRecording()
                }
            }
        }

    }

    /**
     * The companion inherits getInstance, so FaceAr.getInstance() calls the private constructor
     * once and returns the same instance afterwards.
     */
    companion object : SingletonHolder<FaceAr>({ FaceAr() })
}
