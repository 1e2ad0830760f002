package com.fenvaro.camera.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.fenvaro.camera.core.R
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera.ui.viewevent.ViewEventHandler
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.photos.selrolia.LutFilter

// One LUT filter entry: preview, selection overlay of a downloaded filter and its title.
@Composable
fun LutFilterItem(
    item: LutFilter,
    uiViewModel: CameraUiViewModel,
    selectId: MutableState<Int>,
    scrollState: MutableState<Boolean>,
    isShowProgress: MutableState<Boolean>,
    colorValue: Long,
    keepState: MutableState<Boolean>
) {
    val color = Color(colorValue)
    val isSelected =
        selectId.value == item.id
    val cornerSize = filterCornerSize
    Column(
        modifier = Modifier
            .wrapContentSize()
            .padding(start = 3.dp, end = 3.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ClickableBox(
            {
                // Tapping an unselected item selects it; tapping the selected one only toggles the
                // progress flag.
                if (!isSelected) {
                    scrollState.value = true
                    // The slider is reset to the group default before the selection event is
                    // submitted and the filter applied.
                    uiViewModel.updateLutFilterSlide(item.groupDefaultValue)
                    (uiViewModel.viewEvent.value as ViewEventHandler?)?.submit(
                        ViewEvent.OnSelectedFilter(
                            item
                        )
                    )
                    uiViewModel.updateClickSelectFilter(true)
                    uiViewModel.updateLutFilter(item)
                    // selectId is written last; every item compares it with its own id, so this
                    // also deselects the previous item on the next composition.
                    selectId.value = item.id
                    isShowProgress.value = true
                } else {
                    // A second tap on the selected filter never reselects it or resubmits the
                    // event.
                    isShowProgress.value = isShowProgress.value.not()
                }
            },
            Modifier.wrapContentSize()
        ) {
            ConstraintLayout {
                val image = createRef()
                // Only the top corners are rounded; the title below rounds the bottom ones, so
                // image and title form one card.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(
                            RoundedCornerShape(
                                topStart = cornerSize,
                                topEnd = cornerSize,
                                bottomStart = 0.dp,
                                bottomEnd = 0.dp
                            )
                        ).constrainAs(image) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        // The preview has a fixed 84.dp height whatever the image's aspect ratio.
                        height = Dimension.value(84.dp)
                    },
                    contentAlignment = Alignment.Center) {
                    GlideImageView(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(
                                RoundedCornerShape(
                                    topStart = cornerSize,
                                    topEnd = cornerSize,
                                    bottomStart = 0.dp,
                                    bottomEnd = 0.dp
                                )
                            ),
                        url = item.previewUrl,
                        loadStart = {
                            if (item.isDownloaded().not()) Image(
                                painter = painterResource(id = R.drawable.ic_fa_filter_placeholder),
                                contentScale = ContentScale.Crop,
                                contentDescription = Constant.EMPTY_STR
                            )
                        })
                }
            }
            // A selected, downloaded filter restores its slider value and shows the overlay icon.
            if (isSelected && item.isDownloaded() && keepState.value.not()) {
                // This runs in composition, so it repeats on every recomposition while the item is
                // selected, downloaded and keepState is false. It falls back to 0.8f when no slide
                // value is stored yet.
                uiViewModel
                    .updateRecoverFilterSlide((uiViewModel.lutFilterSlide.value ?: 0.8f))
                uiViewModel.updateLutFilter(item)
                // The overlay uses the item color at 70% alpha, and its top corners match the
                // preview's.
                Row(
                    modifier = Modifier
                        .clip(
                            RoundedCornerShape(
                                topStart = cornerSize,
                                topEnd = cornerSize,
                                bottomStart = 0.dp,
                                bottomEnd = 0.dp
                            )
                        )
                        .size(filterItemSize)
                        .background(
                            color = color.copy(alpha = 0.7f)
                        ),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_fa_lut_mix),
                        contentDescription = item.name,
                        modifier = Modifier.wrapContentSize()
                    )
                }
            }
        }
        // The title uses the same width as the overlay and rounds only its bottom corners. It is
        // cut to a single line.
        Text(
            text = item.titleDefault,
            modifier = Modifier
                .clip(
                    RoundedCornerShape(
                        topStart = 0.dp,
                        topEnd = 0.dp,
                        bottomStart = cornerSize,
                        bottomEnd = cornerSize
                    )
                )
                .width(filterItemSize)
                .background(color = color),
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = TextStyle(color = Color(0xFFFEFEFE))
        )
    }
}
