package com.fenvaro.camera.fa.prefs

import android.content.Context
import android.util.AttributeSet

/**
 * 预览倒计时拍摄
 */
open class CountTimeToggleIconListPreference(context: Context, attrs: AttributeSet) :
    ToggleIconListPreference(context, attrs)
