/*
 * Icon list preference that steps through its entries one at a time.
 */
package com.fenvaro.camera.fa.prefs

import android.content.Context
import android.util.AttributeSet

open class ToggleIconListPreference(context: Context, attrs: AttributeSet) :
    IconsPreference(context, attrs) {

    fun cycleIcon() {
        // Wraps to the first entry after the last: with size() of 3 the index goes 0, 1, 2, 0.
        valueIndex = if (valueIndex + 1 < size()) {
            valueIndex + 1
        } else {
            0
        }
    }
}
