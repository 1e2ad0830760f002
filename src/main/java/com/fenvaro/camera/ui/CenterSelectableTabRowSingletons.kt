/*
 * Holds a replaceable composable lambda that draws the default center tab row divider.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.Composable

object CenterSelectableTabRowSingletons {
    var lambda1: @Composable () -> Unit = {
        CenterTabRowDefaults.Divider()
    }
}
