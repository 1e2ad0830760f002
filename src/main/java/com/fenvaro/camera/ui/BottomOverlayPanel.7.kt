package com.fenvaro.camera.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Visibility
import coil.compose.rememberAsyncImagePainter

import com.fenvaro.camera.core.R
import com.fenvaro.camera.fa.data.Adorn
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

@Composable
fun AdornItem(
    item: Adorn,
    selectId: MutableState<Long>,
    uiViewModel: CameraUiViewModel,
    pageIndex: Int,
) {
    // selectId is shared by every item, so writing a new id here deselects the previous item on
    // the next recomposition.
    val isSelected = selectId.value == item.id
    IconButton(
        onClick = {
            val viewEventHandler = uiViewModel.viewEvent.value
            viewEventHandler?.let {
                // With no handler set, the event is dropped, but the selection below is still
                // stored and applied.
                viewEventHandler.handle(ViewEvent.OnSelectedAdorn(item))
            }
            uiViewModel.updateSelectedAdorn(AdornSelection(item = item, selectedPageIndex = pageIndex))
            selectId.value = item.id
        },
        modifier = Modifier.width(65.dp)
    ) {
        // Highlight frame for the selected adorn once it is downloaded
        if (isSelected && item.isDownloaded) {
            // This empty Row only draws a 47dp pink rounded frame. It is drawn first, so the
            // thumbnail layout is drawn over it.
            Row(
                modifier = Modifier
                    .size(47.dp)
                    .border(
                        2.dp,
                        Color(0xFFFF4995),
                        RoundedCornerShape(5.dp)
                    )
            ) {}
            // This runs during composition, not on click. It repeats on every recomposition while
            // this item stays selected and downloaded.
            uiViewModel.updateAdorn(item)
        }
        ConstraintLayout {
            val (image, icon, text) = createRefs()

            // The 41dp ring sits under the 45dp thumbnail drawn later. Both use the same 10dp top
            // and bottom margins, so they share a center.
            Image(
                painter = painterResource(id = R.drawable.line_circle),
                contentDescription = null,
                modifier = Modifier
                    .width(41.dp)
                    .height(41.dp)
                    .constrainAs(image) {
                        top.linkTo(parent.top, margin = 10.dp)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        bottom.linkTo(parent.bottom, margin = 10.dp)
                    }.clip(CircleShape)
            )


            Image(
                painter = painterResource(id = R.drawable.ic_download),
                contentDescription = null,
                modifier = Modifier
                    .width(24.dp)
                    .height(23.dp)
                    .constrainAs(icon) {
                        top.linkTo(parent.top, margin = 22.dp)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        // The download badge shows only until the item is downloaded. Gone removes
                        // it from the layout rather than just hiding it.
                        if (!item.isDownloaded) {
                            visibility = Visibility.Visible
                        } else {
                            visibility = Visibility.Gone
                        }
                    }
            )

            // thumbnailURL must be non-null; a null value throws as soon as the item composes.
            Image(
                painter = rememberAsyncImagePainter(
                    model = item.thumbnailURL!!
                ),
                contentDescription = "",
                modifier = Modifier
                    .constrainAs(text) {
                        top.linkTo(parent.top, margin = 10.dp)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        bottom.linkTo(parent.bottom, margin = 10.dp)
                        visibility = Visibility.Visible
                    }
                    .width(45.dp)
                    .height(45.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )

        }
    }
}

/**
 * Bottom bar in beauty mode. The left button collapses back to MAIN_BOTTOM, and the right button
 * opens the recover dialog. The bar takes a dark backdrop and flips its arrow when the viewfinder
 * is translated.
 */
@Composable
fun BeautyBottomDownAndRecover(
    onBottomStateChanged: (BottomState) -> Unit,
    allBeautyState: Boolean,
    showDialog: MutableState<Boolean>,
    cameraFinderTranslateStates: Boolean,
) {
    // The clickable is added with enabled = false, so it handles no clicks itself.
    ConstraintLayout(
        modifier = Modifier
            .clickable(
                enabled = false,
                onClick = {}
            )
            .fillMaxWidth()
            .wrapContentHeight()
            .background(
                if (cameraFinderTranslateStates) {
                    // 0x99 alpha is 153/255, about 60% black, behind the whole bar. Without a
                    // translated viewfinder the bar stays see-through.
                    Color(0x99000000)
                } else {
                    Color.Transparent
                }
            )
    )
    {
        val (downRef, recoverRef) = createRefs()
        IconButton(
            onClick = {
                onBottomStateChanged(BottomState.MAIN_BOTTOM)
            },
            modifier = Modifier
                .size(CameraDimens.bottomButtonSize())
                .padding(start = 20.dp)
                .constrainAs(downRef) {
                    start.linkTo(parent.start)
                    centerVerticallyTo(parent)
                }
        ) {

            // fillMaxSize then wrapContentSize lets the content keep its own size, centered inside
            // the button.
            ConstraintLayout(
                modifier = Modifier
                    .fillMaxSize().wrapContentSize()
                    .padding(10.dp)
                    .clip(CircleShape)
            ) {

                val (image, icon, text) = createRefs()
                // Only image and text are chained. The icon hangs off text.end, giving a 14 + 30 +
                // 14 = 58dp pill of left cap, label and arrow cap.
                createHorizontalChain(image, text, chainStyle = ChainStyle.Packed)

                Box(
                    modifier = Modifier
                        .background(color = if (cameraFinderTranslateStates) Color(0x33000000) else Color(0x99000000))
                        .border(
                            width = 0.dp,
                            color = if (cameraFinderTranslateStates) Color(0x33000000) else Color(0x99000000),
                            shape = RoundedCornerShape(bottomStart = 10.dp)
                        )
                        .clip(
                            RoundedCornerShape(bottomStart = 10.dp)
                        )
                        .padding(0.dp)
                        .constrainAs(image) {
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                            end.linkTo(text.start)
                            bottom.linkTo(parent.bottom)
                            horizontalChainWeight = 1f
                        }
                        .width(14.dp)
                        .height(30.dp),
                    contentAlignment = Alignment.Center)
                {}

                Box(
                    modifier = Modifier
                        .background(if (cameraFinderTranslateStates) Color(0x33000000) else Color(0x99000000))
                        .clip(
                            CircleShape
                        )
                        .padding(0.dp)
                        .constrainAs(text) {
                            top.linkTo(parent.top)
                            start.linkTo(image.end)
                            end.linkTo(parent.end)
                            bottom.linkTo(parent.bottom)
                            horizontalChainWeight = 1f
                        }
                        .width(30.dp)
                        .height(30.dp),
                    contentAlignment = Alignment.Center
                )
                {

                    Text(
                        "美颜",
                        color = Color(0xFFFFFFFF),
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                    )
                }

                Box(
                    modifier = Modifier
                        .background(color = if (cameraFinderTranslateStates) Color(0x33000000) else Color(0x99000000))
                        .border(
                            width = 0.dp,
                            color = if (cameraFinderTranslateStates) Color(0x33000000) else Color(0x99000000),
                            shape = RoundedCornerShape(bottomEnd = 10.dp)
                        )
                        .clip(
                            RoundedCornerShape(bottomEnd = 10.dp)
                        )
                        .padding(0.dp)
                        .constrainAs(icon) {
                            top.linkTo(parent.top)
                            start.linkTo(text.end)
                            end.linkTo(parent.end)
                            bottom.linkTo(parent.bottom)
                        }
                        .width(14.dp)
                        .height(30.dp),
                    contentAlignment = Alignment.Center
                )
                {
                    // With 1dp padding, the arrow gets a 7 - 2 = 5dp square to draw in.
                    Box(
                        modifier = Modifier
                            .height(7.dp)
                            .width(7.dp)
                            .padding(1.dp)
                    )
                    {
                        Image(
                            painter = painterResource(
                                id =
                                if (cameraFinderTranslateStates) {
                                    // The arrow points up while the viewfinder is translated and
                                    // down otherwise.
                                    R.drawable.line_arrow_up
                                } else {
                                    R.drawable.line_arrow_down
                                }
                            ),
                            contentDescription = "picture",
                            modifier = Modifier
                                .fillMaxSize()
                                .wrapContentHeight(),
                        )
                    }

                }
            }
        }
        // The recover button is disabled when allBeautyState is true, so the dialog cannot be
        // opened then.
        IconButton(
            onClick = { showDialog.value = true },
            modifier = Modifier
                .size(CameraDimens.bottomButtonSize())
                .padding(end = 20.dp)
                .constrainAs(recoverRef) {
                    end.linkTo(parent.end)
                    centerVerticallyTo(parent)
                },
            enabled = !allBeautyState
        ) {
            ConstraintLayout(
                modifier = Modifier
                    .fillMaxSize().wrapContentSize()
                    .padding(10.dp)
                    .clip(CircleShape)
            ) {

                val (image, icon) = createRefs()
                // The power circle and a 14dp end cap rounded on both right corners form a 30 + 14
                // = 44dp pill.
                createHorizontalChain(image, icon, chainStyle = ChainStyle.Packed)
                Box(
                    modifier = Modifier
                        .background(if (cameraFinderTranslateStates) Color(0x33000000) else Color(0x99000000))
                        .clip(
                            CircleShape
                        )
                        .padding(0.dp)
                        .constrainAs(image) {
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                            end.linkTo(icon.start)
                            bottom.linkTo(parent.bottom)
                            horizontalChainWeight = 1f
                        }
                        .width(30.dp)
                        .height(30.dp),
                    contentAlignment = Alignment.Center

                ) {
                    Image(
                        painter = painterResource(id = R.drawable.line_power),
                        contentDescription = null,
                        modifier = Modifier
                            .width(14.dp)
                            .height(14.dp)
                            .align(Alignment.Center)
                    )
                }

                Box(
                    modifier = Modifier
                        .background(color = if (cameraFinderTranslateStates) Color(0x33000000) else Color(0x99000000))
                        .border(
                            width = 0.dp,
                            color = if (cameraFinderTranslateStates) Color(0x33000000) else Color(0x99000000),
                            shape = RoundedCornerShape(bottomEnd = 10.dp, topEnd = 10.dp)
                        )
                        .clip(
                            RoundedCornerShape(bottomEnd = 10.dp, topEnd = 10.dp)
                        )
                        .padding(0.dp)
                        .constrainAs(icon) {
                            top.linkTo(parent.top)
                            start.linkTo(image.end)
                            end.linkTo(parent.end)
                            bottom.linkTo(parent.bottom)
                        }
                        .width(14.dp)
                        .height(30.dp),
                    contentAlignment = Alignment.Center
                )
                { }
            }
        }
    }
}
