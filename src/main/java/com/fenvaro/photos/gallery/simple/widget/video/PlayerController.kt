/*
 * Runs one shared MediaPlayer on a background looper thread and reports its results back on the
 * main thread. Public methods store their arguments in fields or message objects and post request
 * codes to the player handler. Its callback moves a state code through idle, initialized,
 * prepared, playing, paused and completed, then posts prepared, error, completion and progress
 * codes to the main handler, which forwards them to the registered listeners. The thread and the
 * MediaPlayer are only created in onCreate, so bindLifecycle must have delivered that event before
 * any setter or request is called. onDestroy releases the player and quits the thread.
 */
package com.fenvaro.photos.gallery.simple.widget.video

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.view.Surface
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.gallery.util.LogUtils
import java.io.IOException
import listener.ProgressListener

/**
 * The constructor is private, so instances come only from obtain, which keeps one per process and
 * replaces its context on later calls.
 */
class PlayerController private constructor(private var context: Context) :
    MediaPlayer.OnCompletionListener, DefaultLifecycleObserver {
    /**
     * Assigned in onCreate and replaced by each reset. Any use before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * The error, info and size-change listeners are kept here as well as set on the player, so
     * that a reset can attach them to the fresh MediaPlayer.
     */
    private var preparedListener: MediaPlayer.OnPreparedListener? = null
    private var errorListener: MediaPlayer.OnErrorListener? = null
    private var completionListener: MediaPlayer.OnCompletionListener? = null
    private var progressListener: ProgressListener? = null
    private var infoListener: MediaPlayer.OnInfoListener? = null
    private var sizeChangedListener: MediaPlayer.OnVideoSizeChangedListener? = null

    /**
     * Written by setUri before it posts SET_SOURCE, and read on the player thread when that
     * request runs.
     */
    private var uri: Uri? = null
    private lateinit var playerHandler: Handler
    /**
     * Copied into the player by SET_SOURCE and by the LOOPING request.
     */
    private var looping = false
    /**
     * Holds one of the STATE constants. The player thread writes it, and so do onCreate and
     * onCompletion. isPlayable and isPlaying read it from the caller's thread.
     */
    private var state = STATE_IDLE
    /**
     * Starts true, so playback is silent until setMuted(false) is called.
     */
    private var muted = true

    /**
     * Runs on the main looper. It returns true for the four codes it handles, and false otherwise.
     */
    private val mainCallback = Handler.Callback {
        when (it.what) {
            MSG_PREPARED -> {
                preparedListener?.onPrepared(mediaPlayer)
            }
            MSG_ERROR -> {
                // The extra comes from arg1: 0 when an IOException was caught and 1 when an
                // IllegalStateException was caught.
                errorListener?.onError(mediaPlayer, 1, it.arg1)
            }
            MSG_COMPLETE -> {
                completionListener?.onCompletion(mediaPlayer)
            }
            MSG_PROGRESS -> {
                progressListener?.onProgressChanged(it.arg1, it.arg2)
                // Each progress report queues the next poll right away, which keeps the loop
                // running while playing. This clears only pending progress polls.
                playerHandler.removeMessages(PLAYER_MSG_PROGRESS)
                playerHandler.sendEmptyMessage(PLAYER_MSG_PROGRESS)
            }
            else -> {
                return@Callback false
            }
        }
        true
    }

    private val mainHandler = Handler(Looper.getMainLooper(), mainCallback)

    /**
     * Runs on the HandlerThread, so requests take effect one at a time in the order they were
     * posted, after any slow prepare ahead of them has finished.
     */
    private val playerCallback = Handler.Callback { it ->
        when (it.what) {
            PLAYER_MSG_SET_SOURCE -> {
                val source = uri
                if (source != null) {
                    try {
                        if (isPlaying()) {
                            mediaPlayer.pause()
                            state = STATE_PAUSED
                        }
                        // reset moves the player back to idle from any state, which setDataSource
                        // needs before it accepts a new source.
                        mediaPlayer.reset()
                        state = STATE_IDLE
                        mediaPlayer.setDataSource(context, source)
                        mediaPlayer.isLooping = looping
                        state = STATE_INITIALIZED
                    } catch (e: IOException) {
                        val message = Message()
                        message.what = MSG_ERROR
                        message.arg1 = 0
                        mainHandler.sendMessage(message)
                        // resetPlayer drops every queued request, so a prepare or play posted
                        // after a failing source is discarded. Callers must request them again.
                        resetPlayer()
                    } catch (e: java.lang.IllegalStateException) {
                        val message = Message()
                        message.what = MSG_ERROR
                        message.arg1 = 1
                        mainHandler.sendMessage(message)
                        resetPlayer()
                    }
                }
            }
            PLAYER_MSG_PREPARE -> {
                if (state == STATE_INITIALIZED) {
                    try {
                        // The prepare call is synchronous. It blocks the player thread until the
                        // media is ready or fails. A prepare posted in any state other than
                        // initialized is ignored without a callback.
                        mediaPlayer.prepare()
                        state = STATE_PREPARED
                        mainHandler.sendEmptyMessage(MSG_PREPARED)
                    } catch (e: IOException) {
                        val message = Message()
                        message.what = MSG_ERROR
                        message.arg1 = 0
                        mainHandler.sendMessage(message)
                        resetPlayer()
                    } catch (e: java.lang.IllegalStateException) {
                        val message = Message()
                        message.what = MSG_ERROR
                        message.arg1 = 1
                        mainHandler.sendMessage(message)
                        resetPlayer()
                    }
                }
            }
            PLAYER_MSG_PLAY -> {
                // 如果当前状态为已准备、已暂停或已播放完成,则开始播放
                if (isPlayable()) {
                    mediaPlayer.start()
                    state = STATE_PLAYING
                    // play() has already queued a poll too. The duplicates collapse because each
                    // main-thread report clears pending polls before it queues the next one.
                    playerHandler.sendEmptyMessage(PLAYER_MSG_PROGRESS)
                    // Volume is applied again on every start, because setMuted skips the player
                    // while it is idle or initialized.
                    if (muted) {
                        mediaPlayer.setVolume(0f, 0f)
                    } else {
                        mediaPlayer.setVolume(1f, 1f)
                    }
                }
            }
            PLAYER_MSG_PAUSE -> {
                // 如果当前正在播放的话,则暂停
                if (isPlaying()) {
                    mediaPlayer.pause()
                    state = STATE_PAUSED
                    playerHandler.removeMessages(PLAYER_MSG_PROGRESS)
                    mainHandler.removeMessages(MSG_PROGRESS)
                }
            }
            PLAYER_MSG_PROGRESS -> {
                // 如果当前正在播放则通知当前进度
                if (isPlaying()) {
                    try {
                        // Both values are in milliseconds. For example, 3 seconds into a 10-second
                        // clip gives arg1 = 3000 and arg2 = 10000. Either value is -1 if the state
                        // check or the call fails.
                        val position = getCurrentPosition()
                        val duration = getDuration()
                        val message = Message()
                        message.what = MSG_PROGRESS
                        message.arg1 = position
                        message.arg2 = duration
                        mainHandler.sendMessage(message)
                    } catch (e: java.lang.IllegalStateException) {
                        val message = Message()
                        message.what = MSG_ERROR
                        message.arg1 = 1
                        mainHandler.sendMessage(message)
                        resetPlayer()
                    }
                }
            }
            PLAYER_MSG_RESET -> {
                // 尝试停止,并重置MediaPlayer
                if (isPlaying()) {
                    mediaPlayer.pause()
                    state = STATE_PAUSED
                }
                try {
                    // If reset or release throws IllegalStateException, the handler logs it and
                    // keeps the old instance with its state unchanged.
                    mediaPlayer.reset()
                    mediaPlayer.release()
                    // After the reset, the old instance is released for a fresh one. The fresh one
                    // gets the listeners and settings applied in onCreate and the setters.
                    mediaPlayer = MediaPlayer()
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    mediaPlayer.setScreenOnWhilePlaying(true)
                    mediaPlayer.setOnCompletionListener(this)
                    mediaPlayer.setOnErrorListener(errorListener)
                    mediaPlayer.setOnInfoListener(infoListener)
                    mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener)
                    state = STATE_IDLE
                } catch (e: java.lang.IllegalStateException) {
                    LogUtils.logDebug(TAG, "Player IllegalStateException  ${e.message}")
                }
                // Returning false lets the Handler fall back to its own handleMessage. On a plain
                // Handler that does nothing, so the effect is the same as true.
                return@Callback false
            }
            PLAYER_MSG_LOOPING -> {
                try {
                    mediaPlayer.isLooping = looping
                } catch (e: java.lang.IllegalStateException) {
                    LogUtils.logDebug(TAG, "Player IllegalStateException: $e ")
                }
                return@Callback false
            }
            PLAYER_MSG_SEEK -> {
                // 判断当前是否可以seek
                if (!isPlayable() && !isPlaying()) return@Callback false
                // obj is a fraction of the duration. For example, 0.25 on an 8000 ms clip gives a
                // seek to 2000 ms. Non-Float objects are ignored.
                val progress = it.obj
                if (progress is Float) {
                    val position = getDuration() * progress
                    // From API 26 the handler seeks with SEEK_CLOSEST. Older levels use the int
                    // overload, which takes no mode.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mediaPlayer.seekTo(position.toLong(), MediaPlayer.SEEK_CLOSEST)
                    } else {
                        mediaPlayer.seekTo(position.toInt())
                    }
                }
                return@Callback false
            }
            PLAYER_MSG_SET_SURFACE -> {
                val surface = it.obj
                // The surface goes to whatever MediaPlayer is current when this runs. Objects that
                // are not a Surface are ignored.
                if (surface is Surface) mediaPlayer.setSurface(surface)
                return@Callback false
            }
            PLAYER_MSG_QUIT -> {
                if (isPlaying()) {
                    mediaPlayer.pause()
                }
                // The player is released in every state.
                mediaPlayer.release()
                state = STATE_IDLE
                // Quitting the looper ends the HandlerThread. Messages posted to playerHandler
                // afterwards are not delivered.
                Looper.myLooper()?.quit()
                return@Callback false
            }
            else -> return@Callback false
        }
        return@Callback true
    }

    /**
     * Returns -1 unless the player is prepared, paused, completed or playing, and also if the
     * query throws.
     */
    private fun getDuration(): Int {
        var d = -1
        if (isPlayable() || isPlaying()) {
            try {
                d = mediaPlayer.duration
            } catch (e: java.lang.IllegalStateException) {
                LogUtils.logInfo(TAG, "Player IllegalStateException:${e.message}")
            }
        }
        return d
    }

    /**
     * Uses the same guard and -1 fallback as getDuration.
     */
    private fun getCurrentPosition(): Int {
        var p = -1
        if (isPlayable() || isPlaying()) {
            try {
                p = mediaPlayer.currentPosition
            } catch (e: java.lang.IllegalStateException) {
                LogUtils.logInfo(TAG, "Player IllegalStateException:${e.message}")
            }
        }
        return p
    }

    /**
     * Clears all pending requests, including polls, seeks and surfaces, so that the reset is the
     * next thing the player thread runs.
     */
    private fun resetPlayer() {
        playerHandler.removeCallbacksAndMessages(null)
        playerHandler.sendEmptyMessage(PLAYER_MSG_RESET)
    }

    /**
     * Clears every pending request, including a queued prepare, play or surface. After this call,
     * prepare and play must be posted again.
     */
    fun setUri(uri: Uri) {
        this.uri = uri
        playerHandler.removeCallbacksAndMessages(null)
        playerHandler.sendEmptyMessage(PLAYER_MSG_SET_SOURCE)
        mainHandler.removeMessages(MSG_PROGRESS)
    }

    /**
     * Stale progress reports are dropped first, then a play and a poll are queued, each replacing
     * any pending one of its kind.
     */
    fun play() {
        mainHandler.removeMessages(MSG_PROGRESS)
        playerHandler.removeMessages(PLAYER_MSG_PLAY)
        playerHandler.sendEmptyMessage(PLAYER_MSG_PLAY)
        playerHandler.removeMessages(PLAYER_MSG_PROGRESS)
        playerHandler.sendEmptyMessage(PLAYER_MSG_PROGRESS)
    }

    /**
     * Pending polls and reports are cancelled here, so no progress arrives after the request, even
     * before the player thread handles the pause.
     */
    fun pause() {
        playerHandler.removeMessages(PLAYER_MSG_PAUSE)
        playerHandler.sendEmptyMessage(PLAYER_MSG_PAUSE)
        playerHandler.removeMessages(PLAYER_MSG_PROGRESS)
        mainHandler.removeMessages(MSG_PROGRESS)
    }

    /**
     * Only one pending prepare is kept. It does nothing unless SET_SOURCE has left the player
     * initialized.
     */
    fun prepare() {
        playerHandler.removeMessages(PLAYER_MSG_PREPARE)
        playerHandler.sendEmptyMessage(PLAYER_MSG_PREPARE)
    }

    /**
     * The completed state is accepted by isPlayable, so a later play restarts playback. The
     * progress loop stops, and at most one completion notice is pending for the listener.
     */
    override fun onCompletion(player: MediaPlayer?) {
        state = STATE_PLAYBACK_COMPLETED
        mainHandler.removeMessages(MSG_PROGRESS)
        playerHandler.removeMessages(PLAYER_MSG_PROGRESS)
        mainHandler.removeMessages(MSG_COMPLETE)
        mainHandler.sendEmptyMessage(MSG_COMPLETE)
    }

    /**
     * Each onCreate starts a new HandlerThread and MediaPlayer. The setters and request methods
     * all depend on playerHandler and mediaPlayer being set here.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        val thread = HandlerThread("gallery-media-player")
        thread.start()
        playerHandler = Handler(thread.looper, playerCallback)
        mediaPlayer = MediaPlayer()
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer.setScreenOnWhilePlaying(true)
        mediaPlayer.setOnCompletionListener(this)
        state = STATE_IDLE
    }

    /**
     * Pending requests are dropped so that QUIT runs next. Afterwards playerHandler still refers
     * to a looper that has quit.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        playerHandler.removeCallbacksAndMessages(null)
        mainHandler.removeMessages(MSG_PROGRESS)
        playerHandler.sendEmptyMessage(PLAYER_MSG_QUIT)
    }

    /**
     * position is a fraction of the duration, from 0 for the start to 1 for the end. Only the
     * latest pending seek is kept. It is skipped unless the player is prepared, paused, completed
     * or playing.
     */
    fun seekTo(position: Float) {
        playerHandler.removeMessages(PLAYER_MSG_SEEK)
        val message = Message()
        message.what = PLAYER_MSG_SEEK
        message.obj = position
        playerHandler.sendMessage(message)
    }

    /**
     * Unlike applyLooping, this also pushes the value into the current player through the LOOPING
     * request.
     */
    fun setLooping(looping: Boolean) {
        this.looping = looping
        playerHandler.removeMessages(PLAYER_MSG_LOOPING)
        playerHandler.sendEmptyMessage(PLAYER_MSG_LOOPING)
    }

    /**
     * The volume is set on the calling thread rather than the player thread, and only when the
     * state allows it. Otherwise it waits for the next PLAY request.
     */
    fun setMuted(muted: Boolean) {
        this.muted = muted
        if (isPlayable() || isPlaying()) {
            if (muted) {
                mediaPlayer.setVolume(0f, 0f)
            } else {
                mediaPlayer.setVolume(1f, 1f)
            }
        }

    }

    /**
     * The listener receives MediaPlayer errors directly and, through the main handler, the
     * controller's own errors with what = 1.
     */
    fun setOnErrorListener(errorListener: MediaPlayer.OnErrorListener) {
        this.errorListener = errorListener
        mediaPlayer.setOnErrorListener(errorListener)
    }

    fun setSurface(surface: Surface) {
        playerHandler.removeMessages(PLAYER_MSG_SET_SURFACE)
        val message = Message()
        message.what = PLAYER_MSG_SET_SURFACE
        message.obj = surface
        playerHandler.sendMessage(message)
    }

    fun bindLifecycle(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(this)
    }

    /**
     * True for prepared, paused and completed only. The playing state is checked separately by
     * isPlaying.
     */
    fun isPlayable(): Boolean {
        return state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_PLAYBACK_COMPLETED
    }

    fun isPlaying(): Boolean {
        return state == STATE_PLAYING
    }

    override fun onResume(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {}

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    /**
     * Only stores the flag. It reaches the player at the next SET_SOURCE or LOOPING request.
     */
    fun applyLooping(looping: Boolean) {
        this.looping = looping
    }

    /**
     * Called on the main thread through MSG_COMPLETE, after onCompletion has updated the state.
     */
    fun setOnCompletionListener(completionListener: MediaPlayer.OnCompletionListener) {
        this.completionListener = completionListener
    }

    /**
     * Set on the current player directly, and attached again to the fresh instance after each
     * reset.
     */
    fun setOnInfoListener(infoListener: MediaPlayer.OnInfoListener) {
        this.infoListener = infoListener
        mediaPlayer.setOnInfoListener(infoListener)
    }

    /**
     * Receives position and duration in milliseconds on the main thread while playing.
     */
    fun setProgressListener(progressListener: ProgressListener) {
        this.progressListener = progressListener
    }

    /**
     * Called on the main thread once PREPARE succeeds.
     */
    fun setOnPreparedListener(prepareListener: MediaPlayer.OnPreparedListener) {
        this.preparedListener = prepareListener
    }

    /**
     * Like the info listener, it is attached now and attached again after each reset.
     */
    fun setOnVideoSizeChangedListener(sizeChangedListener: MediaPlayer.OnVideoSizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener
        mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener)
    }

    companion object {
        private const val TAG = "PlayerController"
        /**
         * Codes handled by the player thread.
         */
        private const val PLAYER_MSG_SET_SOURCE = 0x1
        private const val PLAYER_MSG_PREPARE = 0x2
        private const val PLAYER_MSG_PLAY = 0x3
        private const val PLAYER_MSG_PAUSE = 0x4
        private const val PLAYER_MSG_PROGRESS = 0x5
        private const val PLAYER_MSG_RESET = 0x6
        private const val PLAYER_MSG_SEEK = 0x7
        private const val PLAYER_MSG_SET_SURFACE = 0x8
        private const val PLAYER_MSG_QUIT = 0x9
        private const val PLAYER_MSG_LOOPING = 0x10

        /**
         * Codes handled by the main thread.
         */
        private const val MSG_PREPARED = 17
        private const val MSG_ERROR = 18
        private const val MSG_COMPLETE = 19
        private const val MSG_PROGRESS = 20

        /**
         * Values for state.
         */
        private const val STATE_IDLE = 1
        private const val STATE_INITIALIZED = 2
        private const val STATE_PREPARED = 3
        private const val STATE_PLAYING = 4
        private const val STATE_PAUSED = 5
        private const val STATE_PLAYBACK_COMPLETED = 7

        @SuppressLint("StaticFieldLeak")
        private var instance: PlayerController? = null

        /**
         * Synchronized so that concurrent first calls create only one instance. Later calls
         * replace the context that setDataSource uses.
         */
        @Synchronized
        fun obtain(applicationContext: Context): PlayerController {
            if (instance == null) {
                instance = PlayerController(applicationContext)
            } else {
                instance!!.context = applicationContext
            }
            return instance!!
        }
    }
}
