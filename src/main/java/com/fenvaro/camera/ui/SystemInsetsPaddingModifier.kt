package com.fenvaro.camera.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues

class SystemInsetsPaddingModifier(private val enabled: Boolean) : Function3<Modifier, Composer, Int, Modifier> {
    override fun invoke(modifier: Modifier, composer: Composer, i: Int): Modifier {
        composer.startReplaceableGroup(312259191)
        val insetsType = composer.consume(LocalWindowInsets).a()
        val apply = enabled
        // One flag drives all four sides, so insets pad every edge or none. The additional
        // paddings are all zero.
        val windowInsetsNormalComposeModifier = rememberInsetsPaddingValues(insetsType, apply, apply, apply, apply, 0.0f, 0.0f, 0.0f, 0.0f, composer, 0, 480)
        val c = modifier.padding(windowInsetsNormalComposeModifier)
        composer.endReplaceableGroup()
        return c
    }
}
