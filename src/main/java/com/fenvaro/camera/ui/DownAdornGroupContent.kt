/*
 * Builds the header of the downloaded adorn group inside a ConstraintLayout, placing each child
 * with a constraint object rather than an inline lambda. Clicks reach the view model through
 * action objects. The icon button uses one built from the view model alone. The select toggle uses
 * one built from the current flag, both sizes and the temporary group list. The toggle's label and
 * colour are read only from the parameters, so they change only when the caller recomposes this
 * with new values.
 */
package com.fenvaro.camera.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.core.CameraStrings
import com.fenvaro.camera.fa.data.Adorn

/**
 * 下载贴纸分组UI
 *
 * Draws the download adorn group header: a reset icon, a title, and a select toggle shown only
 * when downAdornSizeState is true.
 */
@Composable
fun DownAdornGroupContent(
    modifier: Modifier = Modifier,
    downAdornSizeState: Boolean,
    groupSizeState: Boolean,
    groupSize: Int,
    downAdornSize: Int,
    uiViewModel: CameraUiViewModel,
    tempDownAdornGroup: ArrayList<Adorn>
) {
    ConstraintLayout(modifier) {
        // The three destructured references bind, in order, to the icon button, the title and the
        // optional toggle.
        val (cameraSwitchIconRef, titleTextRef, groupSelectedTextRef) = createRefs()
        // The click action is not remembered, so a new ResetAdornDataAction is created on every
        // recomposition.
        IconButton(
            onClick = ResetAdornDataAction(uiViewModel),
            modifier = Modifier.wrapContentSize().constrainAs(cameraSwitchIconRef, CenterConstraint()),
            content = BottomOverlayPanelSingletons.cameraSwitchIcon
        )
        Text(
            text = stringResource(CameraStrings.downAdornTitle),
            modifier = Modifier.wrapContentSize().constrainAs(titleTextRef, ConstrainFullWidth),
            color = Color.Unspecified,
            fontSize = 18.sp,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
        // When downAdornSizeState is false, the toggle is left out of the composition entirely, so
        // it takes no space and cannot be clicked.
        if (downAdornSizeState) {
            // The selected label needs both groupSizeState and equal counts. For example,
            // groupSizeState true with groupSize 3 and downAdornSize 5 still shows the unselected
            // label, while the colour, keyed only on groupSizeState, already switches to the
            // accent value. The end padding of 18dp, against 8dp on the other sides, widens the
            // tap area toward the trailing edge.
            Text(
                text = if (groupSizeState && groupSize == downAdornSize) {
                    stringResource(CameraStrings.groupSelected)
                } else {
                    stringResource(CameraStrings.groupUnselected)
                },
                modifier = Modifier.wrapContentSize()
                    .clickable(
                        onClick = UpdateDownAdornGroup(
                            downAdornSizeState,
                            groupSize,
                            downAdornSize,
                            uiViewModel,
                            tempDownAdornGroup
                        )
                    )
                    .padding(8.dp, 8.dp, 18.dp, 8.dp)
                    .constrainAs(groupSelectedTextRef, ConstrainBottomFill),
                color = Color(if (groupSizeState) 0xFFFF489D else 0xFF000000),
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }
}
