/*
 * Checkable preference that picks one of two drawable ids from XML attributes according to its
 * checked value, falling back to singleIcon for either attribute that is not set.
 */
package com.fenvaro.camera.fa.prefs

import android.content.Context
import android.util.AttributeSet
import com.fenvaro.camera.core.R
import com.fenvaro.lib.cameracompat.preferences.CheckablePreference

open class IconCheckablePreference(context: Context, attrs: AttributeSet) :
    CheckablePreference(context, attrs) {

    private val checkedIconRes: Int
    private val uncheckedIconRes: Int

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconCheckablePreference)
        checkedIconRes =
            typedArray.getResourceId(R.styleable.IconCheckablePreference_checkedIcon, singleIcon)
        uncheckedIconRes =
            typedArray.getResourceId(R.styleable.IconCheckablePreference_uncheckedIcon, singleIcon)
        // The TypedArray is recycled only after both ids have been read into the vals.
        typedArray.recycle()
    }

    /**
     * Computed on every read, so it follows changes to value without any extra refresh.
     */
    val icon: Int
        get() = if (value) checkedIconRes else uncheckedIconRes
}
