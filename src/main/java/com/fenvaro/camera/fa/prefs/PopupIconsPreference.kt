/*
 * Adds nothing to IconsPreference; PictureRatioPreference extends it.
 */
package com.fenvaro.camera.fa.prefs

import android.content.Context
import android.util.AttributeSet

open class PopupIconsPreference(context: Context, attrs: AttributeSet) :
    IconsPreference(context, attrs)
