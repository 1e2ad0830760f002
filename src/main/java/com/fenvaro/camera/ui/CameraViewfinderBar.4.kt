package com.fenvaro.camera.ui

import android.view.TextureView
import android.view.ViewGroup
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.fenvaro.camera.core.ShutterMode
import com.fenvaro.camera.adorn.viewmodel.CameraViewModel

@Composable
fun ViewFinderAndroidView(
    modifier: Modifier,
    screenWidthValue: Int,
    screenHeightValue: Int,
    startSceneView: MutableState<Boolean>,
    stListener: TextureView.SurfaceTextureListener,
){
    val cameraViewModel = androidx.lifecycle.viewmodel.compose.viewModel<CameraViewModel>()
    val previewSize by cameraViewModel.previewSize.observeAsState()
    // Scale the preview to the screen while keeping its aspect ratio.
    val fitPreviewSize =
        if (screenWidthValue > screenHeightValue) {
            // Landscape scales by height and portrait by width; a null preview size divides by 1.
            screenHeightValue / (previewSize?.height?.toFloat()?: 1f)
        } else {
            screenWidthValue / (previewSize?.width?.toFloat()?: 1f)
        }
    // With a portrait width of 1080 and a 720x960 preview, the factor is 1.5 and the height is
    // 1440 px.
    val height = (fitPreviewSize * (previewSize?.height?.toFloat()?: 1f)).toInt()
    val heightDp = with(LocalDensity.current) { height.toDp() }

    AndroidView(
        factory = {
            TextureView(it).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        },
        update =
        { textureView ->
            if (textureView.surfaceTextureListener != stListener) {
                textureView.surfaceTextureListener = stListener
            }
            startSceneView.value = true
        },
        modifier = modifier
            .height(heightDp)
            .animateContentSize(finishedListener = { _, _ -> })
    )
}
@Composable
fun ViewFinderCountDownTimeView(
    modifier: Modifier,
    timerValue:Int,
    takePhotoShotModeState:MutableState<Boolean>,
    onFlashCoverStateClicked:(Boolean)->Unit={},
){
    val cameraViewModel = androidx.lifecycle.viewmodel.compose.viewModel<CameraViewModel>()
    val mainTabIndex  by cameraViewModel.shutterMode.observeAsState(initial = ShutterMode.Photo)
    // Starts at timerValue; DisposableEffect sets it to 0 after the first composition, which
    // starts the countdown animation.
    var trigger by remember { mutableStateOf(timerValue)}
    val currentSeconds by
    animateIntAsState(
        ((trigger * 1000) + 999),
        tween(durationMillis = timerValue * 1000, easing = LinearEasing),
        finishedListener = {}
    )
    // currentSeconds runs linearly from timerValue*1000+999 down to 999 over timerValue seconds,
    // so with timerValue 3 it goes 3999 to 999 and seconds reads 3, 2, 1, 0, each for a full
    // second.
    val seconds = ((currentSeconds / 1000) % 60)
    // Runs once per new second value: publishes the countdown and fires the capture when it reaches zero.
    val targetState by remember(seconds) {
        cameraViewModel.updateCountDownTimerValue(seconds)
        cameraViewModel.updateCountDownTimer(seconds != 0)
        if (seconds == 0){
            if (mainTabIndex == ShutterMode.Photo) {
                onFlashCoverStateClicked(true)
            }else{
                cameraViewModel.updateStartVideo(true)
            }
            // Cleared once the capture or recording has been requested at zero.
            takePhotoShotModeState.value = false
        }
        mutableStateOf(seconds)
    }
    val infiniteTransition = rememberInfiniteTransition()
    // Between 1550 and 1000 the value still reads 1 but nothing is drawn, so the last digit
    // disappears about 550 ms before capture.
    if (seconds > 0 && currentSeconds > 1550){
        // Each 1000 ms cycle, the length of one countdown step, grows the digit to double size
        // while fading it out.
        val scale by infiniteTransition.animateFloat(
            initialValue = 1f,
            targetValue = 2f,
            animationSpec = infiniteRepeatable(
                animation = tween(1000),
                repeatMode = RepeatMode.Restart,
            )
        )
        val alpha by infiniteTransition.animateFloat(
            initialValue = 1f,
            targetValue = 0f,
            animationSpec = infiniteRepeatable(
                animation = tween(1000),
                repeatMode = RepeatMode.Restart,
            )
        )
        Column(modifier = Modifier.wrapContentSize(), verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = "$targetState",
                modifier = modifier.wrapContentSize(),
                textAlign = TextAlign.Center,
                style = TextStyle(
                    color = Color(0xFFFFFFFF).copy(alpha = alpha),
                    fontSize = 60.sp * scale,
                    shadow = Shadow(
                        color = Color(0x66000000).copy(alpha = alpha),
                        blurRadius = 0.3f,
                    )
                )
            )
        }
    }
    DisposableEffect(Unit) {
        // Changes the target only after the first frame, so the animation starts from timerValue
        // instead of jumping to zero.
        trigger = 0
        onDispose { }
    }
}
