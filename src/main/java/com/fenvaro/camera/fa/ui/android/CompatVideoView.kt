/*
 * Wraps VideoView to report whether its player is prepared: its own listener sets the flag and
 * forwards to the caller's.
 */
package com.fenvaro.camera.fa.ui.android

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.VideoView

/** A VideoView that remembers whether its player is prepared and can release it. */
class CompatVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : VideoView(context, attrs, defStyle) {

    private var prepared = false
    private var preparedListener: MediaPlayer.OnPreparedListener? = null

    init {
        super.setOnPreparedListener { player ->
            prepared = true
            preparedListener?.onPrepared(player)
        }
    }

    /**
     * Only stored, not passed to VideoView, so the flag-setting listener stays in place.
     */
    override fun setOnPreparedListener(l: MediaPlayer.OnPreparedListener?) {
        preparedListener = l
    }

    fun isPrepared(): Boolean = prepared

    fun releasePlayer() {
        // Cleared first, so isPrepared is false once playback stops.
        prepared = false
        stopPlayback()
    }
}
