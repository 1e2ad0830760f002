package com.fenvaro.camera.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import com.fenvaro.camera.fa.ui.theme.surface

@Composable
fun WaitCoverSpacerView(
    modifier: Modifier,
    onFinishListener: () -> Unit = {},
) {
    // LaunchedEffect keyed on Unit runs once when the view enters composition, so the animation
    // and onFinish fire once.
    LaunchedEffect(Unit) {
        animateValue(duration = 300, onFinishListener = onFinishListener)
    }
    Spacer(
        modifier.background(
            color = surface
        )
    )
}
