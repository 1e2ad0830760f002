/*
 * Builds the camera screen's bottom controls from composables. BottomControllerBar places the time
 * readout, the gallery thumbnail, a beauty or video-stop button and a filter button in one
 * ConstraintLayout, centred vertically on the shutter reference. PhotoCaptureBtn draws the
 * shutter's ring and face, then adds a touch box that turns raw MotionEvents into view-model
 * calls: a down stamps the time, a move held past the long-press timeout sets a shared flag, and
 * an up or cancel takes a photo, pauses a recording or starts video. The BottomBar object holds
 * callable classes for constraints, ring drawing, icons and click handlers. These work on the same
 * recorded-segment list, recordGroupValue: the rings draw its last value, reset clears it and
 * revert drops its tail.
 */
package com.fenvaro.camera.ui

import androidx.compose.ui.unit.sp
import androidx.compose.material.Text
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.BoxScope
import android.net.Uri
import android.view.MotionEvent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Visibility
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.LocalImageLoader
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.fenvaro.camera.core.CameraIcons
import com.fenvaro.camera.core.HomeTab
import com.fenvaro.camera.core.RecordState
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.core.Action
import com.fenvaro.camera.ui.ShutterFoilState
import kotlin.collections.removeAll
import kotlin.jvm.internal.Ref
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import com.fenvaro.camera.core.R

/**
 * Most inputs arrive as State holders, and their .value is read inside the composable and its
 * constrainAs blocks, so a change recomposes or re-constrains the bar. onBottomStateChanged
 * receives Beauty or Filter when those buttons are tapped.
 */
@Composable
fun BottomControllerBar(
    modifier: Modifier,
    uiViewModel: CameraUiViewModel,
    camFinderTransState: State<Boolean>,
    cameraUiState: CameraUiState,
    showPhotoTaken: State<Boolean>,
    showPermissionDialogState: State<Boolean>,
    isTakingPhoto: State<Boolean>,
    continueTaken: State<Boolean>,
    countTime: State<String>,
    recordingUiState: State<RecordState>,
    duration: State<Long>,
    recordGroupValue: MutableState<ArrayList<Float>>,
    bottomStateValue: BottomState,
    latestMedia: State<Uri>,
    totalOfContinueTakePhoto: Int,
    openTakePhotoPref: State<Boolean>?,
    countDownTimerState: State<Boolean>,
    transitionData: ThumbnailTransitionData,
    gallerySize: Dp,
    transTintColor: Color,
    onBottomStateChanged: (BottomState) -> Unit
) {
    BoxWithConstraints(modifier = modifier) {
        // Full width lets the horizontal linkTo pairs below spread their controls across the whole
        // bar.
        ConstraintLayout(
            modifier = Modifier.fillMaxWidth()
        ) {
            // One reference per slot; beautyBtn and videoStop are never emitted together, because
            // the recording's Paused state picks one of them for the slot right of the shutter.
            val timeView = createRef()
            val videoStop = createRef()
            val beautyBtn = createRef()
            val thumbnail = createRef()
            val stickerBtn = createRef()
            val filterBtn = createRef()
            val shutterBtn = createRef()


            //////////////////////////Time View/////////////////////////////////////////////
            AnimatedVisibility(
                visible = !showPhotoTaken.value && showPermissionDialogState.value.not(),
                modifier = Modifier
                    .constrainAs(timeView) {
                        // Sits between the thumbnail and the video-stop slot; like every control
                        // here, it is centred vertically on the shutter reference.
                        linkTo(thumbnail.end, videoStop.start)
                        centerVerticallyTo(shutterBtn)
                    }
            ) {
                //////////////////Countdown Time//////////////////
                CountDownView(countTime)
                ///////////////////Record Time///////////////////
                TimeView(
                    cameraUiState,
                    isTakingPhoto,
                    continueTaken,
                    countTime,
                    recordingUiState,
                    duration,
                    recordGroupValue
                )
            }


            ///////////////////Gallery Thumbnail/////////////////////////////////////////////
            AnimatedVisibility(
                visible = true,
                modifier = Modifier
                    .constrainAs(thumbnail) {
                        // Anchored between the left edge and the sticker slot.
                        linkTo(parent.start, stickerBtn.start)
                        centerVerticallyTo(shutterBtn)
                        // Invisible rather than Gone keeps the thumbnail's space while the
                        // permission dialog is up, so controls linked to thumbnail.end do not
                        // shift; the AnimatedVisibility itself is always visible.
                        visibility =
                            if (showPermissionDialogState.value) Visibility.Invisible else Visibility.Visible
                    },
            ) {
                // A tap sends OnStartGallery with the current latest media URI. The button is
                // disabled while the countdown timer runs, and its size and alpha follow
                // transitionData as the bar animates.
                IconButton(
                    onClick = { uiViewModel.viewEvent.value?.handle(ViewEvent.OnStartGallery(latestMedia.value)) },
                    modifier = Modifier
                        .size(transitionData.size)
                        .clip(RoundedCornerShape(2.dp))
                        .alpha(transitionData.alpha),
                    enabled = !countDownTimerState.value
                ) {
                    val imageLoader = LocalImageLoader.current
                    // Coil loads latestMedia; the same placeholder drawable is set for loading,
                    // for a failed load and for null data, so all three cases show it.
                    val painter = rememberAsyncImagePainter(
                        ImageRequest.Builder(LocalContext.current).data(latestMedia.value)
                            .apply {
                                crossfade(true)
                                placeholder(CameraIcons.galleryPlaceholder)
                                error(CameraIcons.galleryPlaceholder)
                                fallback(CameraIcons.galleryPlaceholder)
                            }.build(),
                        imageLoader = imageLoader
                    )
                    // The image is sized by gallerySize and cropped to fill, independently of the
                    // button's transitionData.size, so the two can differ while the transition
                    // runs.
                    Image(
                        painter = painter,
                        contentDescription = "Camera Switch",
                        modifier = Modifier
                            .size(gallerySize)
                            .clip(RoundedCornerShape(6.dp)),
                        contentScale = ContentScale.Crop,
                    )
                }
            }


            // While the recording is paused, a stop button takes the beauty button's slot so the
            // recording can be ended; in every other state beauty is shown.
            if (recordingUiState.value != RecordState.Paused) {
                ///////////////////Beauty/////////////////////////////////////////////
                IconButton(
                    onClick = { onBottomStateChanged(BottomState.Beauty) },
                    modifier = Modifier
                        .constrainAs(beautyBtn) {
                            // Beauty and video stop use identical constraints, so whichever is
                            // emitted fills the same slot between the shutter and filter.
                            linkTo(shutterBtn.end, filterBtn.start)
                            centerVerticallyTo(shutterBtn)
                        }
                ) {
                    // With camFinderTransState true the drawable keeps its own colours through
                    // Image; otherwise Icon tints it with transTintColor. The sticker, revert and
                    // switch icons in BottomBar follow the same split.
                    if (camFinderTransState.value) {
                        Image(
                            painter = painterResource(CameraIcons.beauty),
                            contentDescription = "Camera beauty",
                            modifier = Modifier.wrapContentSize()
                        )
                    } else {
                        Icon(
                            painter = painterResource(CameraIcons.beauty),
                            contentDescription = "Camera beauty",
                            modifier = Modifier.wrapContentSize(),
                            tint = transTintColor
                        )
                    }
                }
            } else {
                ///////////////////Video Stop/////////////////////////////////////////////
                IconButton(
                    onClick = BottomBar.ResetRecordingAction(recordGroupValue, uiViewModel),
                    modifier = Modifier
                        .constrainAs(videoStop) {
                            linkTo(shutterBtn.end, filterBtn.start)
                            centerVerticallyTo(shutterBtn)
                        }
                ) {
                    // The stop icon swaps drawables on camFinderTransState instead of tinting.
                    Image(
                        painter = painterResource(
                            if (camFinderTransState.value) CameraIcons.videoStopTrans else CameraIcons.videoStop
                        ),
                        contentDescription = "Camera Switch",
                        modifier = Modifier.wrapContentSize()
                    )
                }
            }


            ///////////////////Filter/////////////////////////////////////////////
            IconButton(
                onClick = { onBottomStateChanged(BottomState.Filter) },
                modifier = Modifier
                    .constrainAs(filterBtn) {
                        // The start anchor follows whichever of videoStop or beautyBtn is emitted,
                        // using the same Paused test as above, so the chain stays linked when they
                        // swap.
                        if (recordingUiState.value == RecordState.Paused) {
                            linkTo(videoStop.end, parent.end)
                        } else {
                            linkTo(beautyBtn.end, parent.end)
                        }
                        centerVerticallyTo(shutterBtn)
                    }
            ) {
                // Filter always draws in its own colours, whatever camFinderTransState is.
                Image(
                    painter = painterResource(CameraIcons.filter),
                    contentDescription = "Camera filter",
                    modifier = Modifier.wrapContentSize()
                )
            }
        }
    }


}

/**
 * Emits the shutter's visuals and then a touch Box of captureShutterSize that handles the gesture.
 * longPressState is shared: the touch code sets and clears it, and the ring and face read it, so
 * the face shrinks during a hold.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun PhotoCaptureBtn(
    isFoilState: ShutterFoilState,
    isTakingPhoto: State<Boolean>,
    recordingUiState: State<RecordState>,
    openTakePhotoPref: State<Boolean>?,
    recordGroupValue: State<ArrayList<Float>>,
    isReverseRecording: Boolean,
    enable: Boolean,
    totalOfContinueTakePhoto: Int,
    isPauseLoadingTransitionState: MutableTransitionState<Boolean>,
    onAction: (Action) -> Unit
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this is the
    // same view model that other composables under that owner get.
    val uiViewModel: CameraUiViewModel = viewModel()

    // 手动驱动
    var longPressTime = remember {
        mutableStateOf<Long>(0)
    }
    // True from the moment a hold passes the timeout until the next release clears it under the
    // preference.
    val longPressState = remember {
        mutableStateOf(false)
    }

    // A plain LongRef rather than state: the down time is only read inside the touch callback, so
    // updating it needs no recomposition.
    val clickStartMillis = remember {
        Ref.LongRef().apply {
            element = 0L
        }
    }

    captureRowCoreStyle {
        // When disabled, the ring is left out and the face is built without the take-photo
        // preference, so it gets its null default.
        if (enable) {
            shutterFoilView(
                isFoilState,
                recordingUiState,
                openTakePhotoPref,
                recordGroupValue,
                isReverseRecording,
                longPressState,
                isPauseLoadingTransitionState,
                onAction
            )

            // The enabled face also receives the preference, unlike the disabled branch below.
            shutterBtnBox(
                uiViewModel,
                openTakePhotoPref,
                recordingUiState,
                longPressState,
                onAction
            )
        } else {
            shutterBtnBox(
                uiViewModel = uiViewModel,
                recordingUiState = recordingUiState,
                longPressState = longPressState,
                onAction = onAction
            )
        }

    }


    // 触摸
    Box(
        modifier = Modifier
            .size(CameraDimens.captureShutterSize)
            .pointerInput(Unit) {
                // Used only to read viewConfiguration's long-press timeout into state; the block
                // consumes no pointer events.
                longPressTime.value = viewConfiguration.longPressTimeoutMillis
            }
            .pointerInteropFilter {
                // Returning true on down claims the gesture, so the later move, up and cancel
                // events reach this filter.
                when (it.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Pushes the burst size to the view model and stamps the start time that
                        // the long-press test below measures from.
                        uiViewModel.updateTotalOfContinuePhoto(totalOfContinueTakePhoto)
                        clickStartMillis.element = System.currentTimeMillis()
                        return@pointerInteropFilter true
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // Releasing after a long press with the take-photo preference on only
                        // clears the flag and skips PickPhoto, so the long-press action and a
                        // normal capture never both fire. Any other up or cancel, including a
                        // cancelled gesture, sends PickPhoto; in the video tab it pauses a
                        // running recording, or sends PickVideo to start or resume one.
                        if (longPressState.value && openTakePhotoPref?.value == true) {
                            longPressState.value = false
                            return@pointerInteropFilter false
                        }
                        when {
                            uiViewModel.shutterMode.value != HomeTab.Video ->
                                uiViewModel.viewEvent.value?.handle(ViewEvent.PickPhoto)
                            recordingUiState.value == RecordState.Recording ->
                                uiViewModel.updateRecordingState(RecordState.Paused)
                            else -> uiViewModel.viewEvent.value?.handle(ViewEvent.PickVideo)
                        }
                    }

                    else -> {
                        // 判断是否为长按
                        if (longPressState.value.not()
                            && System.currentTimeMillis() - clickStartMillis.element >= longPressTime.value
                            && openTakePhotoPref?.value == true
                        ) {
                            // Move events land here. With a 500 ms timeout and a down at t=1000, a
                            // move at 1400 does nothing and a move at 1520 sets the flag once and
                            // tells the view model; later moves skip because the flag is already
                            // set.
                            longPressState.value = true
                            uiViewModel.updateLongPress(true)
                        }
                    }
                }
                // Up, cancel and move all end here and leave the event unconsumed; only down and
                // the long-press release return early.
                false
            },
        contentAlignment = Alignment.Center
    ) {
        // The Shutter box fills this touch box and only adds an accessibility label.
        CameraUi().Shutter(modifier = Modifier.wrapContentSize())
    }
}

/**
 * Draws the beauty drawable at its natural size in its own colours.
 */
@Composable
fun BeautyIcon() {
    Image(
        painter = painterResource(CameraIcons.beauty),
        contentDescription = "Camera beauty",
        modifier = Modifier.wrapContentSize()
    )
}

/** What the bottom bar's time view is showing. */
class CameraUiState(val isRecording: Boolean = false)

/** Size and alpha of the gallery thumbnail while the bottom bar animates. */
class ThumbnailTransitionData(val size: Dp, val alpha: Float)

/** The timer's remaining seconds, while a countdown runs. */
@Composable
fun CountDownView(countTime: State<String>) {
    /**
     * An empty string means no countdown, so nothing is drawn.
     */
    if (countTime.value.isNotEmpty()) {
        Text(text = countTime.value, color = Color.White, fontSize = 15.sp)
    }
}

/**
 * The recording's length while one is running or paused; while a burst is being taken, the
 * number of photos taken so far.
 */
@Composable
fun TimeView(
    cameraUiState: CameraUiState,
    isTakingPhoto: State<Boolean>,
    continueTaken: State<Boolean>,
    countTime: State<String>,
    recordingUiState: State<RecordState>,
    duration: State<Long>,
    recordGroupValue: MutableState<ArrayList<Float>>
) {
    // Recording time takes precedence over the burst count. Any non-Idle state, or isRecording,
    // shows duration in milliseconds as mm:ss; for example 125000 gives 125 s, so 02:05.
    val text = when {
        recordingUiState.value != RecordState.Idle || cameraUiState.isRecording -> {
            val seconds = duration.value / 1000
            "%02d:%02d".format(seconds / 60, seconds % 60)
        }
        // During a burst the text is countTime, the same string that CountDownView reads.
        isTakingPhoto.value && continueTaken.value -> countTime.value
        else -> ""
    }
    // In the else case the text is empty and no Text is emitted.
    if (text.isNotEmpty()) {
        Text(text = text, color = Color.White, fontSize = 15.sp)
    }
}

/** The shutter's row: its parts stacked and centred. */
@Composable
fun captureRowCoreStyle(content: @Composable BoxScope.() -> Unit) {
    // Stacks the ring, the face and any other children on one centre point.
    Box(contentAlignment = Alignment.Center, content = content)
}

/**
 * The ring around the shutter: it grows and shows while a long press takes a burst, and in video
 * mode it draws the recorded segments.
 */
@Composable
fun shutterFoilView(
    isFoilState: ShutterFoilState,
    recordingUiState: State<RecordState>,
    openTakePhotoPref: State<Boolean>?,
    recordGroupValue: State<ArrayList<Float>>,
    isReverseRecording: Boolean,
    longPressState: MutableState<Boolean>,
    isPauseLoadingTransitionState: MutableTransitionState<Boolean>,
    onAction: (Action) -> Unit
) {
    // Reverse recording switches the outline from white to a fixed colour.
    val ringColor = if (isReverseRecording) Color(0xFFFE52AA) else Color.White
    // Size and alpha are taken from isFoilState on every draw, so the ring grows and fades through
    // changes to that state.
    Canvas(Modifier.size(isFoilState.foilSize).alpha(isFoilState.foilAlpha)) {
        drawCircle(ringColor, style = Stroke(width = 3.dp.toPx()))
        // The arc starts at 270°, the top of the circle, since Compose measures angles clockwise
        // from three o'clock. It sweeps by the list's last value used directly as degrees, and is
        // skipped when the list is empty, where last() would throw.
        if (recordingUiState.value != RecordState.Idle && recordGroupValue.value.isNotEmpty()) {
            drawArc(
                Color(0xFFE52C7A), 270f, recordGroupValue.value.last(), false,
                style = Stroke(width = 3.dp.toPx())
            )
        }
    }
}

/** The shutter's button face: white for photos, red while recording, edged dark for light bars. */
@Composable
fun shutterBtnBox(
    uiViewModel: CameraUiViewModel,
    openTakePhotoPref: State<Boolean>? = null,
    recordingUiState: State<RecordState>,
    longPressState: MutableState<Boolean>,
    onAction: (Action) -> Unit
) {
    // Only Recording gives the face the recording colour; Paused stays white like photo mode. The
    // face is 52 dp during a long press and 60 dp otherwise.
    val recording = recordingUiState.value == RecordState.Recording
    Box(
        Modifier
            .size(if (longPressState.value) 52.dp else 60.dp)
            .clip(CircleShape)
            .background(if (recording) Color(0xFFE52C7A) else Color.White)
            .border(3.dp, Color(0xFF191919), CircleShape)
    )
}

/** Camera screen parts that belong to no single bar. */
class CameraUi {
    /** The touch target over the shutter, as large as the shutter's touch box: it draws nothing of its own. */
    @Composable
    fun Shutter(modifier: Modifier) {
        // Fills whatever box it is placed in; its only addition is the semantic label.
        Box(modifier.fillMaxSize().semantics { contentDescription = "Shutter" })
    }
}

/**
 * Callable objects and classes that the bar passes as lambdas. Each class keeps the State holders
 * it was built with and reads .value on every invoke, so one instance stays current across state
 * changes without being rebuilt.
 */
object BottomBar {

    private val NoOpBottomStateHandler: (BottomState) -> Unit = {}
    private val IgnoreBottomStateChange: (BottomState) -> Unit = {}

    private object EmptyClickAction : () -> Unit {
        override fun invoke() = Unit
    }

    private object EmptyRevertAction : () -> Unit {
        override fun invoke() = Unit
    }

    /**
     * Centres a child in the parent on both axes.
     */
    private object ParentFillConstraints : (ConstrainScope) -> Unit {
        override fun invoke(scope: ConstrainScope) {
            scope.linkTo(start = scope.parent.start, end = scope.parent.end)
            scope.centerVerticallyTo(scope.parent)
        }
    }

    /**
     * Positions a recording-bar item. While the state is neither Paused nor Revert, it sits
     * between the thumbnail and the shutter. In those two states it moves to span from the left
     * edge to videoCancel. Both cases are centred vertically on the shutter.
     */
    internal class RecordingBarConstraints(
        private val videoCancel: ConstrainedLayoutReference,
        private val thumbnail: ConstrainedLayoutReference,
        private val shutterBtn: ConstrainedLayoutReference,
        private val recordingUiState: State<RecordState>,
    ) : (ConstrainScope) -> Unit {
        override fun invoke(scope: ConstrainScope) {
            if (recordingUiState.value != RecordState.Paused &&
                recordingUiState.value != RecordState.Revert
            ) {
                scope.linkTo(start = thumbnail.end, end = shutterBtn.start)
            } else {
                scope.linkTo(start = scope.parent.start, end = videoCancel.start)
            }
            scope.centerVerticallyTo(shutterBtn)
        }
    }

    /**
     * Places an item between the sticker button and the shutter, centred on the shutter.
     */
    internal class StickerButtonConstraints(
        private val stickerBtn: ConstrainedLayoutReference,
        private val shutterBtn: ConstrainedLayoutReference,
    ) : (ConstrainScope) -> Unit {
        override fun invoke(scope: ConstrainScope) {
            scope.linkTo(start = stickerBtn.end, end = shutterBtn.start)
            scope.centerVerticallyTo(shutterBtn)
        }
    }

    /**
     * Draws the record button outline and the progress arc; the arc colour cycles with the
     * number of recorded segments.
     */
    internal class RecordRing(
        private val recordGroupValue: MutableState<ArrayList<Float>>,
        private val listTotalItem: Int,
        private val circleAngle: Float,
        private val totalRecordTime: Int,
        private val animatedReverse: Ref.ObjectRef<State<Float>>,
        private val revertState: MutableState<Boolean>,
        private val animateCurrentValue: MutableState<Float>,
        private val defaultRadius: Dp,
        private val strokeWidth: Int,
        private val stroke: Stroke,
        private val strokeColor: Color,
        private val defaultCanvasSize: Ref.FloatRef,
    ) : (DrawScope) -> Unit {
        override fun invoke(canvas: DrawScope) {
            with(canvas) {
                // With v the animatedReverse value, the radius loses strokeWidth·v/2 (the integer
                // halves truncate): strokeWidth 6 at v=1 gives defaultRadius minus 3, and at v=2
                // minus 6. This keeps the widening stroke inside the canvas.
                drawCircle(
                    color = strokeColor,
                    radius = defaultRadius.toPx() - strokeWidth / 2 - strokeWidth * (animatedReverse.element.value - 1) / 2,
                    style = stroke
                )
                // The colour cycles by segment count. With listTotalItem 4, segments 1 to 4 give
                // indexes 0 to 3 and a fifth wraps back to 0; an empty list gives -1.
                val colorIndex = if (recordGroupValue.value.size > 0) {
                    (recordGroupValue.value.size - 1) % listTotalItem
                } else {
                    -1
                }
                // The else colour covers index 3 and above, and the -1 of an empty list.
                val ringColor = when (colorIndex) {
                    0 -> Color(0xFF4FC2C9)
                    1 -> Color(0xFFFEC92B)
                    2 -> Color(0xFF8A4FE5)
                    else -> Color(0xFFE52C7A)
                }
                // While revert is armed the arc previews the length left after dropping the last
                // segment. Stored values are scaled by circleAngle/totalRecordTime, so 15000 with
                // 360 and 60000 gives 90°. With a single segment the preview is 0.
                val progress =
                    if (revertState.value && recordGroupValue.value.size > 0) {
                        if (recordGroupValue.value.size == 1) {
                            0f
                        } else {
                            recordGroupValue.value[recordGroupValue.value.size - 2] * circleAngle / totalRecordTime
                        }
                    } else {
                        // Otherwise the sweep is the animated value, already in degrees.
                        animateCurrentValue.value
                    }
                // The top-left x and y both reduce to strokeWidth·v/2, and the size to the canvas
                // minus strokeWidth·v. The arc's box is therefore inset equally on every side,
                // e.g. 3 px at v=1 and 6 px at v=2 for strokeWidth 6. defaultCanvasSize is read as
                // dp.
                drawArc(
                    color = ringColor,
                    startAngle = 270f,
                    sweepAngle = progress,
                    useCenter = false,
                    topLeft = Offset(
                        (strokeWidth + strokeWidth * (animatedReverse.element.value - 1)) / 2,
                        strokeWidth + strokeWidth * (animatedReverse.element.value - 1) / 2 - strokeWidth / 2f
                    ),
                    size = Size(
                        defaultCanvasSize.element.dp.toPx() - (strokeWidth) - strokeWidth * (animatedReverse.element.value - 1),
                        defaultCanvasSize.element.dp.toPx() - (strokeWidth) - strokeWidth * (animatedReverse.element.value - 1)
                    ),
                    style = stroke
                )
            }
        }
    }

    /**
     * Sticker drawable, untinted through Image in the transparent-finder mode and tinted with
     * transTintColor otherwise.
     */
    @Composable
    internal fun StickerIcon(transTintColor: Color, camFinderTransState: State<Boolean>) {
        if (camFinderTransState.value) {
            Image(
                painter = painterResource(R.drawable.ic_camera_sticker),
                contentDescription = "Camera sticker",
                modifier = Modifier.wrapContentSize()
            )
        } else {
            Icon(
                painter = painterResource(R.drawable.ic_camera_sticker),
                contentDescription = "Camera sticker",
                modifier = Modifier.wrapContentSize(),
                tint = transTintColor
            )
        }
    }

    /**
     * An armed revert always goes through Icon with a fixed tint, so it is coloured even in the
     * transparent-finder mode; when not armed it behaves like the other icons.
     */
    @Composable
    internal fun RevertIcon(transTintColor: Color, revertState: MutableState<Boolean>, camFinderTransState: State<Boolean>) {
        val tint = if (revertState.value) Color(0xFFFE52AA) else transTintColor
        if (camFinderTransState.value && !revertState.value) {
            Image(
                painter = painterResource(R.drawable.ic_camera_revoke),
                contentDescription = "Camera revoke",
                modifier = Modifier.wrapContentSize()
            )
        } else {
            Icon(
                painter = painterResource(R.drawable.ic_camera_revoke),
                contentDescription = "Camera revoke",
                modifier = Modifier.wrapContentSize(),
                tint = tint
            )
        }
    }

    /**
     * Switch drawable, with the same Image-or-tinted-Icon choice on camFinderTransState.
     */
    @Composable
    internal fun CameraSwitchIcon(transTintColor: Color, camFinderTransState: State<Boolean>) {
        if (camFinderTransState.value) {
            Image(
                painter = painterResource(R.drawable.ic_camera_switch),
                contentDescription = "Camera Switch",
                modifier = Modifier.wrapContentSize()
            )
        } else {
            Icon(
                painter = painterResource(R.drawable.ic_camera_switch),
                contentDescription = "Camera Switch",
                modifier = Modifier.wrapContentSize(),
                tint = transTintColor
            )
        }
    }

    /**
     * A click handler that sends Filter; being a class instance, it fits any () -> Unit parameter.
     */
    internal class FilterTabSelector(
        private val onBottomStateChanged: (BottomState) -> Unit,
    ) : () -> Unit {
        override fun invoke() {
            onBottomStateChanged.invoke(BottomState.Filter)
        }
    }

    /**
     * The same as FilterTabSelector, but sends Sticker.
     */
    internal class StickerTabSelector(
        private val onBottomStateChanged: (BottomState) -> Unit,
    ) : () -> Unit {
        override fun invoke() {
            onBottomStateChanged.invoke(BottomState.Sticker)
        }
    }

    /**
     * Stops the recording: clears the recorded segments and goes back to idle, where the camera
     * screen stops the recorder and opens what it recorded.
     */
    internal class ResetRecordingAction(
        private val recordGroupValue: MutableState<ArrayList<Float>>,
        private val uiViewModel: CameraUiViewModel,
    ) : () -> Unit {
        override fun invoke() {
            // Empties the list in place and never reassigns the holder's value, so anyone holding
            // the same ArrayList sees it empty. The segment count is reset before Idle is posted.
            recordGroupValue.value.removeAll { true }
            uiViewModel.updateRecordSegmentCount(0)
            uiViewModel.updateRecordingState(RecordState.Idle)
        }
    }

    /**
     * First click arms the revert, second click drops the last recorded segment.
     */
    internal class RevertClickAction(
        private val recordGroupValue: MutableState<ArrayList<Float>>,
        private val revertState: MutableState<Boolean>,
        private val uiViewModel: CameraUiViewModel,
    ) : () -> Unit {
        /**
         * With no segments nothing happens. The first click only flips revertState to true, and
         * the ring then previews the shorter length. The second click removes the last value,
         * posts Revert and flips revertState back to false.
         */
        override fun invoke() {
            if (recordGroupValue.value.size > 0) {
                if (revertState.value) {
                    recordGroupValue.value.remove(recordGroupValue.value.last())
                    uiViewModel.updateRecordingState(RecordState.Revert)
                    // If the removal emptied the list, the recording is cancelled: the cancel flag
                    // is true only while Idle is posted, and Dismiss follows.
                    if (recordGroupValue.value.size == 0) {
                        uiViewModel.updateCancelRecord(true)
                        uiViewModel.updateRecordingState(RecordState.Idle)
                        uiViewModel.updateCancelRecord(false)
                        uiViewModel.viewEvent.value?.handle(
                            ViewEvent.Dismiss
                        )
                    } else {
                        // Otherwise the ring's animation target moves to the new last value; for
                        // example [30, 75] becomes [30] and the target becomes 30.
                        if (recordGroupValue.value.size > 0)
                            uiViewModel.updateAnimateRecordValue(recordGroupValue.value.last())
                    }
                }
                // Runs after either click, so arming and removing alternate.
                revertState.value = !revertState.value
            }
        }
    }

    private object AlwaysTrueFloatPredicate : (Float) -> Boolean {
        override fun invoke(value: Float): Boolean = true
    }
}
