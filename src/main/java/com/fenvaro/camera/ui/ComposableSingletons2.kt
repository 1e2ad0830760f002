package com.fenvaro.camera.ui

import androidx.compose.runtime.Composable

// Shared composable lambda instances used by the camera UI.
object ComposableSingletons2 {
    /**
     * Held in an object so each lambda is built once and the same instance reaches every caller,
     * which can then treat the content as unchanged.
     */
    val lambda1: @Composable () -> Unit = { TopMenuBar() }

    val lambda2: @Composable () -> Unit = { CoverLayer() }

    val lambda3: @Composable () -> Unit = { ClickLayer() }

    val lambda4: @Composable () -> Unit = { BottomOverlayPanel() }

    /**
     * Emit no content; lambda6 to lambda10 and lambda12 to lambda17 behave the same way.
     */
    val lambda5: @Composable () -> Unit = {}
    val lambda6: @Composable () -> Unit = {}
    val lambda7: @Composable () -> Unit = {}
    val lambda8: @Composable () -> Unit = {}
    val lambda9: @Composable () -> Unit = {}
    val lambda10: @Composable () -> Unit = {}

    /**
     * Takes an Int that is never read, and emits nothing.
     */
    val lambda11: @Composable (Int) -> Unit = {}
    val lambda12: @Composable () -> Unit = {}
    val lambda13: @Composable () -> Unit = {}
    val lambda14: @Composable () -> Unit = {}
    val lambda15: @Composable () -> Unit = {}
    val lambda16: @Composable () -> Unit = {}
    val lambda17: @Composable () -> Unit = {}

    /**
     * Same shape as lambda11, with an unread Int and no content.
     */
    val lambda18: @Composable (Int) -> Unit = {}
}
