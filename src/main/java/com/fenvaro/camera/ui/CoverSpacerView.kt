package com.fenvaro.camera.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import com.fenvaro.camera.fa.ui.theme.surface

@Composable
fun WaitCoverSpacerView(
    modifier: Modifier,
    onFinishListener: () -> Unit = {},
) {
    // SideEffect runs after every recomposition, so the animation and onFinish can fire more than
    // once.
    SideEffect {
        animateValue(duration = 300, onFinishListener = onFinishListener)
    }
    Spacer(
        modifier.background(
            color = surface
        )
    )
}
