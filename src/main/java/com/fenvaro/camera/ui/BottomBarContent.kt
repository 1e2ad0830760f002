/*
 * Lays out the camera's bottom bar in a ConstraintLayout and picks which buttons to compose from
 * the current RecordState snapshot. Each button's click goes to one of three places:
 * onBottomStateChanged, the UI view model, or the recorded-segment state. The side buttons take
 * their size and alpha from the ShutterFoilState passed in. ShutterBtn builds its own
 * ShutterFoilState from animated values and reads its own view model. ProvideImageLoader wraps the
 * thumbnail so its Coil request uses one loader remembered per context. The countdown flag
 * disables the idle buttons, while recordCodecStates alone enables revert and stop.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.MutableTransitionState
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import coil.ImageLoader
import coil.compose.LocalImageLoader
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.core.CameraIcons
import com.fenvaro.camera.core.HomeTab
import com.fenvaro.camera.core.RecordState
import com.fenvaro.camera.fa.prefs.WrapPreferenceDataStore
import com.fenvaro.lib.cameracompat.MediaViewModel

/**
 * The bottom bar: the shutter and the buttons shown for the current recording state. While idle
 * these are the gallery thumbnail, the sticker, beauty and filter buttons; while a recording is
 * paused, the revert and stop buttons.
 */
@Composable
internal fun BottomBarContent(
    modifier: Modifier = Modifier,
    mediaViewModel: MediaViewModel,
    bottomState: BottomState,
    transitionData: ShutterFoilState,
    recordingUiState: State<RecordState>,
    onBottomStateChanged: (BottomState) -> Unit,
    recordGroupValue: MutableState<ArrayList<Float>>,
    revertState: MutableState<Boolean>,
    prefsDataStore: WrapPreferenceDataStore?,
    countDownTimerState: State<Boolean>,
    uiViewModel: CameraUiViewModel,
    camFinderTransState: State<Boolean>,
    recordCodecStates: State<Boolean>,
    shutterMode: State<HomeTab>,
    recordingTime: State<Int>,
) {
    ConstraintLayout(modifier) {
        // All seven references are created on every composition, even for buttons not composed in
        // the current state, so constraints can name any of them.
        val (thumbnail, sticker, beauty, filter, revert, stop, shutter) = createRefs()
        val noColor = Color.Unspecified
        // With no initial value this is null until the LiveData emits; Coil then shows the
        // fallback placeholder for the null data.
        val latestMedia: State<Uri?> = mediaViewModel.recentlyMedia.observeAsState()
        // Read once, so every branch below compares against the same state within one
        // recomposition.
        val recording = recordingUiState.value
        // Shared by the sticker, revert, stop, beauty and filter buttons; the thumbnail and
        // shutter size themselves.
        val buttonModifier = Modifier.size(transitionData.foilSize).alpha(transitionData.foilAlpha)
        // True while no countdown runs; it gates the thumbnail, sticker, beauty and filter buttons
        // but not revert or stop.
        val enabled = !countDownTimerState.value

        // The shutter sits in the middle; the buttons are laid out on its vertical centre.
        ShutterBtn(
            Modifier
                .padding(bottom = 15.dp)
                .size(transitionData.shutterSize)
                .constrainAs(shutter) { centerTo(parent) },
            shutterMode.value,
            bottomState,
            recordGroupValue,
            revertState,
            recordingTime.value,
            prefsDataStore,
            onBottomStateChanged
        )

        // The thumbnail is composed only in the Idle state.
        if (recording == RecordState.Idle) {
            // The gallery thumbnail, which opens the latest photo or video.
            ProvideImageLoader {
                // Outside BottomState.Main its size drops to 0 dp, which hides it while its
                // constraints still hold.
                IconButton(
                    onClick = LatestMediaClickAction(uiViewModel, latestMedia),
                    modifier = Modifier
                        .size(if (bottomState == BottomState.Main) 32.dp else 0.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .constrainAs(thumbnail) {
                            // The sticker button is composed whenever this one is, since Idle is
                            // none of Recording, Paused or Revert, so sticker.start is always laid
                            // out here.
                            linkTo(parent.start, sticker.start)
                            centerVerticallyTo(shutter)
                        },
                    enabled = enabled
                ) {
                    // The request is rebuilt on each recomposition; null data shows the fallback
                    // and a failed load shows the error drawable, both the same placeholder.
                    val painter = rememberAsyncImagePainter(
                        ImageRequest.Builder(LocalContext.current).data(latestMedia.value)
                            .crossfade(true)
                            .placeholder(CameraIcons.galleryPlaceholder)
                            .error(CameraIcons.galleryPlaceholder)
                            .fallback(CameraIcons.galleryPlaceholder)
                            .build(),
                        imageLoader = LocalImageLoader.current
                    )
                    // Crop scales the media to fill the 32 dp square, cutting off whatever
                    // overflows, before the 6 dp rounded clip.
                    Image(
                        painter = painter,
                        contentDescription = "Latest media",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.size(32.dp).clip(RoundedCornerShape(6.dp))
                    )
                }
            }
        }

        // Shown in Idle and in any other state except Recording, Paused and Revert.
        if (recording != RecordState.Recording && recording != RecordState.Paused && recording != RecordState.Revert) {
            // The sticker button opens the sticker panel.
            IconButton(
                onClick = remember(onBottomStateChanged) { BottomBar.StickerTabSelector(onBottomStateChanged) },
                modifier = buttonModifier.constrainAs(sticker) {
                    // Centred horizontally between the thumbnail's end and the shutter's start.
                    linkTo(thumbnail.end, shutter.start)
                    centerVerticallyTo(shutter)
                },
                enabled = enabled
            ) {
                BottomBar.StickerIcon(noColor, camFinderTransState)
            }
        }

        // These two take the side slots while a recording is paused or reverting; they are enabled
        // by recordCodecStates, not by the countdown.
        if (recording == RecordState.Paused || recording == RecordState.Revert) {
            // The revert button drops the last recorded segment on its second tap.
            IconButton(
                onClick = BottomBar.RevertClickAction(recordGroupValue, revertState, uiViewModel),
                modifier = buttonModifier.constrainAs(revert) {
                    // Occupies the left half, between the parent's start and the shutter.
                    linkTo(parent.start, shutter.start)
                    centerVerticallyTo(shutter)
                },
                enabled = recordCodecStates.value
            ) {
                BottomBar.RevertIcon(noColor, revertState, camFinderTransState)
            }
            // The stop button, shown while a recording is paused.
            IconButton(
                onClick = BottomBar.ResetRecordingAction(recordGroupValue, uiViewModel),
                modifier = buttonModifier.constrainAs(stop) {
                    // Sits directly right of the shutter, ahead of the filter button.
                    linkTo(shutter.end, parent.end)
                    centerVerticallyTo(shutter)
                },
                enabled = recordCodecStates.value
            ) {
                CameraSwitchIconContent(camFinderTransState)
            }
        }

        // Composed only in Idle, so in Paused or Revert the filter button must anchor to the stop
        // button instead.
        if (recording == RecordState.Idle) {
            // The beauty button opens the beauty panel.
            IconButton(
                onClick = remember(onBottomStateChanged) { { onBottomStateChanged(BottomState.Beauty) } },
                modifier = buttonModifier.constrainAs(beauty) {
                    // Chained between the shutter and the filter button, which in turn links back
                    // to this button's end.
                    linkTo(shutter.end, filter.start)
                    centerVerticallyTo(shutter)
                },
                enabled = enabled
            ) {
                BeautyIcon()
            }
        }

        // Shown in every state except Recording, so it stays available while paused.
        if (recording != RecordState.Recording) {
            // The filter button opens the filter panel.
            IconButton(
                onClick = remember(onBottomStateChanged) { BottomBar.FilterTabSelector(onBottomStateChanged) },
                modifier = buttonModifier.constrainAs(filter) {
                    // While a recording is paused the stop button stands where the beauty button
                    // was, and the filter button follows it.
                    if (recording == RecordState.Paused || recording == RecordState.Revert) {
                        linkTo(stop.end, parent.end)
                    } else {
                        linkTo(beauty.end, parent.end)
                    }
                    centerVerticallyTo(shutter)
                },
                enabled = enabled
            ) {
                // wrapContentSize lets the icon keep its intrinsic size inside the foil-sized
                // button.
                Image(
                    painter = painterResource(CameraIcons.filter),
                    contentDescription = "Camera filter",
                    modifier = Modifier.wrapContentSize()
                )
            }
        }
    }
}

/** Gives the content an image loader of this context, so thumbnails share its cache. */
@Composable
internal fun ProvideImageLoader(content: @Composable () -> Unit) {
    // Read from composition, so the loader below follows the current context.
    val context = LocalContext.current
    // Keyed on the context, so a loader is built again only when the context changes; the
    // application context keeps the loader from holding the activity.
    val imageLoader = remember(context) { ImageLoader(context.applicationContext) }
    // Any composable in content that reads LocalImageLoader gets this single loader.
    CompositionLocalProvider(LocalImageLoader provides imageLoader, content = content)
}

/**
 * The shutter: the capture button with its ring. A tap asks for a picture; with the take-photo
 * preference on, a long press takes a burst. Any panel that is open closes first.
 */
@Composable
internal fun ShutterBtn(
    modifier: Modifier,
    shutterMode: HomeTab,
    bottomState: BottomState,
    recordGroupValue: MutableState<ArrayList<Float>>,
    revertState: MutableState<Boolean>,
    recordingTime: Int,
    prefsDataStore: WrapPreferenceDataStore?,
    onBottomStateChanged: (BottomState) -> Unit
) {
    // Resolved from the current ViewModelStoreOwner rather than passed in as a parameter.
    val uiViewModel: CameraUiViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
    // Each observer has a default, either Idle, false or 0, used until its LiveData first emits.
    val recordingUiState = uiViewModel.recordingState.observeAsState(RecordState.Idle)
    val isTakingPhoto = uiViewModel.longPress.observeAsState(false)
    val totalOfContinueTakePhoto by uiViewModel.totalContinuePhoto.observeAsState(0)
    // Null when prefsDataStore is null; otherwise it tracks the take-photo preference key,
    // starting at false.
    val openTakePhotoPref = prefsDataStore?.getBooleanFlow("pref_camera_take_photo_key", false)
        ?.collectAsState(false)
    // During a long press the foil grows from 72 dp to 84 dp, animated both ways.
    val foilSize = animateDpAsState(if (isTakingPhoto.value) 84.dp else 72.dp)
    // Fully opaque during a long press or in any state other than Idle; otherwise it fades to 0.6.
    val foilAlpha = animateFloatAsState(if (isTakingPhoto.value || recordingUiState.value != RecordState.Idle) 1f else 0.6f)
    // Plain remembered states, not animated here, so the shutter stays at 72 dp with no vertical
    // offset unless something writes to them.
    val shutterSize = remember { mutableStateOf(72.dp) }
    val offsetY = remember { mutableStateOf(0.dp) }
    // Remembered once; it holds the State objects themselves, so readers see their later values.
    val foilState = remember { ShutterFoilState(shutterSize, offsetY, foilSize, foilAlpha) }
    // Starts in the not-paused state with no transition running.
    val pauseTransition = remember { MutableTransitionState(false) }
    Box(modifier, contentAlignment = Alignment.Center) {
        // revertState is read here, so a change to it recomposes ShutterBtn; the bottom state is
        // reduced to a flag that is true only on BottomState.Main.
        PhotoCaptureBtn(
            foilState,
            isTakingPhoto,
            recordingUiState,
            openTakePhotoPref,
            recordGroupValue,
            revertState.value,
            bottomState == BottomState.Main,
            totalOfContinueTakePhoto,
            pauseTransition
        ) { }
    }
}
