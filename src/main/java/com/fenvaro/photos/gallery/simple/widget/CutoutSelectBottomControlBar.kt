/*
 * Inflates a two-button bar into itself and forwards delete and share taps to one replaceable
 * callback; the owner feeds it the selection count, which enables or disables both buttons.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.gallery.listener.ViewLifecycleListener
import com.fenvaro.photos.gallery.simple.R

/**
 * The cut-out album's bar while items are selected: delete ([ViewLifecycleListener.onStart]) and
 * share ([ViewLifecycleListener.onRefresh]), enabled only with something selected.
 */
class CutoutSelectBottomControlBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Null until setMCallback is called, so taps before then do nothing.
     */
    private var mCallback: ViewLifecycleListener? = null
    private val deleteView: View
    private val shareView: View

    init {
        LayoutInflater.from(context).inflate(R.layout.cutout_select_bottom_bar, this, true)
        deleteView = findViewById(R.id.cutout_select_delete)
        shareView = findViewById(R.id.cutout_select_share)
        deleteView.setOnClickListener { mCallback?.onStart() }
        shareView.setOnClickListener { mCallback?.onRefresh() }
        // Starts with both buttons disabled, as if nothing were selected.
        onSelectCountChanged(0)
    }

    fun setMCallback(callback: ViewLifecycleListener?) {
        mCallback = callback
    }

    /**
     * A count of zero or below disables both buttons; any positive count enables both.
     */
    fun onSelectCountChanged(count: Int) {
        deleteView.isEnabled = count > 0
        shareView.isEnabled = count > 0
    }
}
