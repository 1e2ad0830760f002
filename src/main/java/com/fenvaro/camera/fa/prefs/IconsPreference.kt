/*
 * List preference that reports the icon of the selected entry.
 */
package com.fenvaro.camera.fa.prefs

import android.content.Context
import android.util.AttributeSet
import com.fenvaro.lib.cameracompat.preferences.IconListPreference

open class IconsPreference(context: Context, attrs: AttributeSet) :
    IconListPreference(context, attrs) {

    val currentIcon: Int
        get() {
            val singleIcon = singleIcon
            val valueIndex = valueIndex
            // A negative index, or an icons array shorter than the entries, falls back to
            // singleIcon.
            return if (valueIndex in icons.indices) icons[valueIndex] else singleIcon
        }

}
