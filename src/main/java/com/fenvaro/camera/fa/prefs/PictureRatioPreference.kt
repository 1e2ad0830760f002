/*
 * Ratio picker that maps its stored value to the entry string that parses to the same AspectRatio.
 */
package com.fenvaro.camera.fa.prefs

import android.content.Context
import android.util.AttributeSet
import com.fenvaro.lib.cameracompat.AspectRatio

class PictureRatioPreference(context: Context, attrs: AttributeSet) :
    PopupIconsPreference(context, attrs) {

    override fun getValue(): String? {
        val value = super.getValue()
        if (value != null) {
            val ratio = AspectRatio.of(value)
            for (entryValue in entryValues) {
                val ev = entryValue.toString()
                val cr = AspectRatio.of(ev) ?: continue
                // Identity comparison: a match needs AspectRatio.of to return the same instance
                // for both strings.
                if (ratio === cr) {
                    return entryValue.toString()
                }
            }
        }
        // A null value, or one matching no entry, is returned unchanged.
        return value
    }
}
