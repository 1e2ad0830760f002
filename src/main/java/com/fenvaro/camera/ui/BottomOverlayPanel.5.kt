package com.fenvaro.camera.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fenvaro.camera.core.R
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

@Composable
fun NoLocalDownAdornToShowView() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(bottom = 50.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.label_mine_adorn_empty),
            modifier = Modifier
                .fillMaxWidth(),
            color = Color.White,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
    }
}

/**
 * The caller owns all three states, and this item writes them when clicked.
 */
@Composable
fun NoLutFilterItem(
    selectId: MutableState<Int>,
    tempClickPage: MutableState<Int>,
    scrollState: MutableState<Boolean>
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this item
    // shares state with other screens using that owner.
    val uiViewModel: CameraUiViewModel = viewModel()

    val cornerSize = CameraDimens.filterCornerSize
    val color = Color(0xFFB0A391)
    Column(
        modifier = Modifier
            .wrapContentWidth()
            .padding(start = 6.5f.dp, end = 3.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A click writes the caller's three states first, then sends a null filter both as a view
        // event and to the view model, which clears the applied LUT.
        ClickableContainer(
            onClick = {
                // Clear the current LUT filter selection
                selectId.value = 0
                tempClickPage.value = -1
                scrollState.value = false
                uiViewModel.viewEvent.value
                    ?.handle(ViewEvent.OnSelectedFilter(null))
                uiViewModel.updateLutFilter(null)
            },
            modifier = Modifier
                .wrapContentWidth()
        ) {
            // The image takes only the top corners and the label only the bottom ones, both
            // filterItemSize wide, so the two read as one rounded card.
            Image(
                painter = painterResource(R.drawable.ic_filter_none),
                contentDescription = "None",
                modifier = Modifier
                    .clip(
                        RoundedCornerShape(
                            topStart = cornerSize, topEnd = cornerSize
                        )
                    )
                    .size(CameraDimens.filterItemSize)
            )
            // selectId 0 means no LUT filter, the same value the click handler writes, so the
            // selected mark shows only while nothing else is chosen.
            if (selectId.value == 0) {
                // This overlay uses the same size and top corner clip as the image, so it tints
                // exactly the thumbnail area, at half the alpha of the label color.
                Row(
                    modifier = Modifier
                        .clip(
                            RoundedCornerShape(
                                topStart = cornerSize, topEnd = cornerSize
                            )
                        )
                        .size(CameraDimens.filterItemSize)
                        .background(color = color.copy(alpha = 0.5f)),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_filter_selected),
                        contentDescription = "test",
                        modifier = Modifier
                            .wrapContentWidth()
                    )
                }
            }
        }

        Text(
            text = stringResource(R.string.label_adorn_use_none),
            modifier = Modifier
                .clip(RoundedCornerShape(bottomStart = cornerSize, bottomEnd = cornerSize))
                .width(CameraDimens.filterItemSize)
                .background(color = color),
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = TextStyle(color = Color(0xFFFEFEFE))
        )
    }
}
