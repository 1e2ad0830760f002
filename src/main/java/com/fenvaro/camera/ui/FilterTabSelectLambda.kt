/*
 * List item that renders NoLutFilterItem with selectId, tempClickPage and scrollState passed
 * through unchanged; the LazyItemScope receiver goes unused.
 */
package com.fenvaro.camera.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.FilterTabSelectLambda(
    selectId: MutableState<Int>,
    tempClickPage: MutableState<Int>,
    scrollState: MutableState<Boolean>
) {
    NoLutFilterItem(selectId, tempClickPage, scrollState)
}
