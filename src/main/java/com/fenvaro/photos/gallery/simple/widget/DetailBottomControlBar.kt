package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.gallery.listener.ViewLifecycleListener
import com.fenvaro.photos.gallery.simple.R

/**
 * The detail screen's bottom bar: delete, open with another app, add to an album and a "more"
 * menu, reported to its callback (onStart, onReset, onRefresh and onViewBound with the button the
 * menu hangs from). Subclasses give their own layout through [getLayoutID], holding these ids.
 */
open class DetailBottomControlBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private var mCallback: ViewLifecycleListener? = null

    fun getMCallback(): ViewLifecycleListener? = mCallback

    fun setMCallback(callback: ViewLifecycleListener?) {
        mCallback = callback
    }

    init {
        LayoutInflater.from(context).inflate(getLayoutID(), this, true)
        findViewById<View>(R.id.bottom_control_delete)?.setOnClickListener { mCallback?.onStart() }
        findViewById<View>(R.id.bottom_control_share)?.setOnClickListener { mCallback?.onReset() }
        findViewById<View>(R.id.bottom_control_edit)?.setOnClickListener { mCallback?.onRefresh() }
        findViewById<View>(R.id.bottom_control_more)?.setOnClickListener { mCallback?.onViewBound(it) }
    }

    open fun getLayoutID(): Int = R.layout.detail_bottom_control_bar_simple

    fun getMShareLayout(): ViewGroup = findViewById(R.id.bottom_control_share)

    fun getMEditLayout(): ViewGroup = findViewById(R.id.bottom_control_edit)

    fun getMMoreLayout(): ViewGroup = findViewById(R.id.bottom_control_more)

    fun getMEditAdIcon(): View = findViewById(R.id.bottom_control_edit_ad_icon)
}
