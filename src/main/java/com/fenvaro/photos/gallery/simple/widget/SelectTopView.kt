package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.gallery.listener.ActionCallbacks
import com.fenvaro.photos.gallery.simple.R

/**
 * The bar shown over a gallery page while items are selected: a close button (ends the selection,
 * [ActionCallbacks.onActionCancel]), the selected count, and an "all" toggle that selects every
 * item ([ActionCallbacks.onActionStart]) or, when all are selected, drops them
 * ([ActionCallbacks.onActionEnd]).
 */
class SelectTopView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var callback: ActionCallbacks? = null
    private var closeButton: ImageButton? = null
    private var countText: TextView? = null
    private var allButton: TextView? = null
    private var allSelected = false

    /** Builds the bar's views once. */
    fun setup() {
        if (countText != null) return
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        closeButton = ImageButton(context).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setBackgroundResource(0)
            setOnClickListener { callback?.onActionCancel() }
        }
        countText = TextView(context)
        allButton = TextView(context).apply {
            setText(R.string.gallery_select_all)
            setOnClickListener {
                if (allSelected) callback?.onActionEnd() else callback?.onActionStart()
            }
        }
        addView(closeButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(countText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(allButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setSelectCount(0)
    }

    fun setSelectCallback(callback: ActionCallbacks?) {
        this.callback = callback
    }

    fun setSelectCount(count: Int) {
        countText?.text = context.getString(R.string.gallery_selected_count_title, count.toString())
    }

    fun setAllSelected(selected: Boolean) {
        allSelected = selected
        allButton?.isSelected = selected
    }
}
