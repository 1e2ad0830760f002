package com.fenvaro.camera.ui

import android.Manifest
import android.app.Activity
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fenvaro.camera.core.HomeTab
import com.fenvaro.camera.core.R
import com.fenvaro.camera.adorn.utils.CameraUtils
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera.ui.viewevent.ViewEventHandler

// Shows the camera sticker and its labels while the camera permission is denied,
// unless the editor tab is open. Tapping it sends OpenAlbum to the view event handler.
@Composable
fun OpenPermissions() {
    val cameraViewModel: CameraUiViewModel = viewModel()
    // Until the LiveData emits, Photo is assumed, so the sticker can show before the real tab is
    // known.
    val homeTab by cameraViewModel.homeTab.observeAsState(initial = HomeTab.Photo)
    // Its value is only logged, but reading it subscribes this composable, so each change
    // recomposes and re-runs the permission check.
    val openPermission = cameraViewModel.openPermission.observeAsState(initial = true)
    Log.d(TAG, "OpenPermissions openPermission.value:${openPermission.value} ")
    val context = LocalContext.current
    // The cast requires LocalContext to be an Activity and throws otherwise. The denied list is
    // recomputed on each recomposition, not held as observed state.
    val deniedPermissions = CameraUtils.getDeniedPermissions(context as Activity, Manifest.permission.CAMERA)
    if (deniedPermissions.isNotEmpty() && homeTab != HomeTab.Editor) {
        // The 25dp bottom padding centres content in a shorter box, placing it 12.5dp above the
        // true middle.
        Column(
            modifier = Modifier.fillMaxWidth().fillMaxHeight().padding(0.dp, 0.dp, 0.dp, 25.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // indication = null removes the press ripple. The interaction source is remembered so
            // it survives recomposition.
            Column(modifier = Modifier.wrapContentSize().clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                // If no handler is set, the tap does nothing.
                val handler: ViewEventHandler? = cameraViewModel.viewEvent.value
                handler?.handle(ViewEvent.OpenAlbum)
            }, verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally) {
                Image(painter = painterResource(id = R.drawable.camera_sticker), contentDescription = "Camera sticker", modifier = Modifier.wrapContentSize())
                Text(
                    text = stringResource(id = R.string.camera_sticker_label),
                    modifier = Modifier
                        .wrapContentSize()
                        .padding(0.dp, 5.dp, 0.dp, 5.dp),
                    fontSize = 18.sp,
                    color = Color(0xFFFF51AA),
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    style = TextStyle(
                        fontWeight = FontWeight.Normal,
                        shadow = Shadow(
                            color = Color(0x80191919),
                            offset = Offset.Zero,
                            blurRadius = 0.2f,
                        ),
                    ),
                )
                // 0x80 alpha draws the tip at about half opacity. Long text is cut at two lines.
                Text(
                    text = stringResource(id = R.string.camera_sticker_tip),
                    modifier = Modifier
                        .wrapContentSize(),
                    fontSize = 15.sp,
                    color = Color(0x80191919),
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    style = TextStyle(
                        shadow = Shadow(
                            color = Color(0x80191919),
                            offset = Offset.Zero,
                            blurRadius = 0f,
                        ),
                    ),
                )
            }
        }
    }
}
