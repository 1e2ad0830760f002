/*
 * Renders the camera bottom bar as a composable: a row of mode tabs above a small dot indicator,
 * inside a column of fixed controller-bar height. The selected tab index lives in the shared
 * tabsState, which tab taps write and which drives both label highlighting and the row's selected
 * index. A tap also passes the chosen HomeTab to the view model as the new shutter mode.
 * camFinderTransState switches labels and dot between light and dark colors, and
 * countDownTimerState disables the tabs while it is true.
 */
package com.fenvaro.camera.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenvaro.camera.core.HomeTab
import com.fenvaro.camera.core.R
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

/**
 * Holds state handles rather than plain values, so each invoke reads their current values and
 * recomposes when they change.
 */
class BottomBarContent2 (
    private val tabsState: MutableState<Int>,
    private val camFinderTransState: State<Boolean>,
    private val tabs: List<HomeTab>,
    private val countDownTimerState: State<Boolean>,
    private val uiViewModel: CameraUiViewModel,
) {

    @Composable
    operator fun invoke(
        p1: AnimatedVisibilityScope
    ) {
        // Arrangement.Bottom stacks the tab row and the indicator canvas against the bottom edge
        // of the bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(CameraDimens.controllerBarHeight()),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Both branches yield a fully transparent color, so the tab row's container and
            // content colors are transparent in either viewfinder state.
            val state = if (camFinderTransState.value) Color.Transparent.copy(alpha = 0.0f) else Color.Transparent.copy(alpha = 0.0f)
            // The row's own onTabSelected only updates the index; the shutter mode is updated from
            // each tab's onClick below.
            CenterSelectableTabRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(CameraDimens.tabRowHeight()),
                containerColor = state,
                contentColor = state,
                selectedTabIndex = tabsState.value,
                onTabSelected = { tabsState.value = it }
            ) {
                // A tab's index is its list position, so tabsState must stay within 0 until
                // tabs.size for any tab here to show as selected.
                tabs.forEachIndexed { index, tab ->
                    CustomLeadingIconTab(
                        modifier = Modifier
                            .fillMaxHeight()
                            .width(64.dp),
                        selected = tabsState.value == index,
                        onClick = {
                            tabsState.value = index
                            uiViewModel.updateShutterMode(tabs[index])
                        },
                        enabled = !countDownTimerState.value,
                        text = {
                            Text(
                                text = stringResource(
                                    id = when (tab) {
                                        // This when is an expression without else, so adding a
                                        // HomeTab value requires a label branch here before the
                                        // code compiles.
                                        HomeTab.Photo -> R.string.photo
                                        HomeTab.Video -> R.string.video
                                        HomeTab.Editor -> R.string.editor
                                    }
                                ),
                                fontSize = 17.sp,
                                color = if (tabsState.value == index) {
                                    // The selected label is fully opaque: near-white when
                                    // camFinderTransState is true, near-black otherwise.
                                    if (camFinderTransState.value) Color(0xFFFEFEFE) else Color(0xFF191919)
                                } else {
                                    // Unselected labels use the same two colors at alpha 0x80,
                                    // which is 128 of 255 or about 50 percent opacity.
                                    if (camFinderTransState.value) Color(0x80FEFEFE) else Color(0x80191919)
                                },
                                fontWeight = if (tabsState.value == index) FontWeight.SemiBold else null,
                                maxLines = 1,
                                style = TextStyle(
                                    shadow = Shadow(
                                        color = if (camFinderTransState.value) Color(0xE6000000) else Color(0xFF000000),
                                        offset = Offset.Zero,
                                        blurRadius = if (camFinderTransState.value) 0.5f else 0.0f
                                    )
                                )
                            )
                        }
                    )
                }
            }
            // Fills the remaining space and draws the indicator centered horizontally on its top
            // edge at y = 0.
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
            ) {
                // Alpha 0x19 is 25 of 255, about 10 percent, giving a faint dark disc.
                val catchColor = Color(0x19000000)
                // Drawn first at radius 2.5dp, so the 2dp dot drawn next covers its middle and
                // leaves a 0.5dp halo ring.
                drawCircle(
                    color = catchColor,
                    radius = 2.5.dp.toPx(),
                    center = Offset(x = center.x, y = 0f)
                )
                // The dot color follows the label scheme: white when camFinderTransState is true,
                // near-black otherwise.
                drawCircle(
                    color = if (camFinderTransState.value) Color.White else Color(0xFF191919),
                    radius = 2.dp.toPx(),
                    center = Offset(x = center.x, y = 0f)
                )
            }
        }
    }
}
