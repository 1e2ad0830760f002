/*
 * Pads a given modifier by the system bars' window insets, on all four sides or on none.
 */
package com.fenvaro.camera.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues

class SystemInsetsPaddingModifier(private val enabled: Boolean) {
    @Composable
    operator fun invoke(modifier: Modifier): Modifier {
        val insetsType = LocalWindowInsets.current.systemBars
        val apply = enabled
        // The one flag drives start, top, end and bottom alike; when it is false, every side gets
        // zero padding.
        val windowInsetsNormalComposeModifier = rememberInsetsPaddingValues(insetsType, apply, apply, apply, apply)
        return modifier.padding(windowInsetsNormalComposeModifier)
    }
}
