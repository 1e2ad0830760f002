/*
 * Builds the camera viewfinder screen in Compose: the top menu bar and its popups, the preview
 * TextureView, overlays drawn over the preview, and the bottom bars switched by BottomState.
 * Nearly every composable gets the shared CameraUiViewModel through viewModel(). It reads that
 * model's LiveData with observeAsState, so a change there recomposes the UI. User actions go back
 * through the model's update methods or through the ViewEventHandler held in its viewEvent. Top
 * menu items write their CameraPreference directly, then hand the view model a "title value"
 * string plus a flag to show it. Several overlays (countdown, flash cover, filter title,
 * brightness slider) hide themselves by clearing a MutableState or view-model flag once an
 * animation or timer ends.
 */
package com.fenvaro.camera.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.center
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fenvaro.camera.fa.prefs.PopupIconsPreference
import com.fenvaro.camera.fa.ui.theme.shapes
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.lib.cameracompat.preferences.CameraPreference
import com.fenvaro.lib.cameracompat.preferences.PreferenceGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import com.fenvaro.camera.core.BluetoothPhase
import com.fenvaro.camera.core.HomeTab
import com.fenvaro.camera.core.R
import com.fenvaro.camera.fa.prefs.CountTimeToggleIconListPreference
import com.fenvaro.camera.fa.prefs.IconCheckablePreference
import com.fenvaro.camera.fa.prefs.IconsPreference
import com.fenvaro.camera.fa.prefs.ToggleIconListPreference
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera.adorn.utils.CameraUtils
import com.fenvaro.lib.cameracompat.preferences.CheckablePreference
import android.annotation.SuppressLint
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.ui.platform.LocalDensity
import com.fenvaro.camera.fa.prefs.WrapPreferenceDataStore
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
import androidx.compose.material.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.toUpperCase
import com.fenvaro.photos.selrolia.LutFilterGroup
import com.fenvaro.photos.selrolia.LutViewModel
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.input.pointer.pointerInput
import com.fenvaro.lib.cameracompat.CameraSize
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.expandVertically
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.composed
import androidx.constraintlayout.compose.ConstraintLayout
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import android.Manifest
import android.app.Activity
import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.fenvaro.camera.ui.viewevent.ViewEventHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.res.colorResource
import com.fenvaro.camera.fa.ui.theme.surface
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.ui.unit.Dp
import kotlin.math.max
import kotlin.math.min

/**
 * Log tag; only OpenPermissions writes with it.
 */
private const val TAG = "CameraViewfinderBar"
/**
 * Height of each icon button in TopMenuIconsPopup; the width there is fixed separately at 72.5dp.
 */
private val popupItemSize = 48.dp
/**
 * Length of each half of the brightness slider's track. Converted to pixels, it is also the
 * largest distance a drag can move the slider up or down.
 */
private val BrightSliderHeight = 120.dp
private val BrightSliderIconSize = 24.dp
/**
 * Used both as the TopMenuBar height and, through topBarHeight(), as the smallest top padding of
 * the filter title.
 */
private val TopMenuBarHeight = 48.dp

/** The least top offset of the viewfinder's overlays: the top menu's height. */
private fun topBarHeight(): Dp = TopMenuBarHeight

/** Width over height of the viewfinder in portrait: the preview size's short side over its long one. */
fun previewAspectRatio(size: CameraSize): Float {
    // Orientation does not matter: 1920x1080 and 1080x1920 both give 1080 over 1920, which is
    // 0.5625.
    val shortSide = min(size.width, size.height).toFloat()
    val longSide = max(size.width, size.height).toFloat()
    // A zero long side gives 1f, a square area, where the division would otherwise produce NaN.
    return if (longSide == 0f) 1f else shortSide / longSide
}

/** Which of the bottom bars InterLayer shows for a bottom state. */
class BottomBarVisibility(
    val showMainBar: Boolean,
    val showSecondaryBar: Boolean,
    val showFilterBar: Boolean
)

/**
 * The result is rebuilt only when bottomState changes. Main, Beauty or Sticker, and Filter each
 * turn on exactly one flag, and any other state leaves all three false.
 */
@Composable
fun rememberBottomBarVisibility(bottomState: BottomState): BottomBarVisibility =
    remember(bottomState) {
        BottomBarVisibility(
            showMainBar = bottomState == BottomState.Main,
            showSecondaryBar = bottomState == BottomState.Beauty || bottomState == BottomState.Sticker,
            showFilterBar = bottomState == BottomState.Filter
        )
    }

/** Subscribes to the LUT groups, so they load before the filter panel first opens. */
@Composable
fun LutInitEffect(lutViewModel: LutViewModel) {
    // The returned State is not kept. The call only keeps an observer on lutGroups while this
    // composable is in composition.
    lutViewModel.lutGroups.observeAsState()
}

/** What the viewfinder shows at its top: the top menu's toast and the saved-media toast. */
@Composable
fun ViewfinderTopLayer() {
    ShowMenuToastContent()
    SavePhotoOrVideoToast()
}

/** What the viewfinder shows in its middle: the placeholder while the camera is not allowed. */
@Composable
fun ViewfinderCenterLayer() {
    OpenPermissions()
}

/** The main bar: the mode tabs Editor / Photo / Video. */
@Composable
fun AnimatedVisibilityScope.BottomMainBar(bottomState: BottomState, onBottomStateChanged: (BottomState) -> Unit) {
    // Reads the current shutter mode to pick the selected tab; bottomState and the callback are
    // not passed on.
    val uiViewModel: CameraUiViewModel = viewModel()
    val tabs = remember { listOf(HomeTab.Editor, HomeTab.Photo, HomeTab.Video) }
    val shutterMode by uiViewModel.shutterMode.observeAsState(HomeTab.Photo)
    // tabsState is reset to the shutter mode's index whenever the mode changes. indexOf gives -1
    // for a mode outside the three tabs.
    val tabsState = remember(shutterMode) { mutableStateOf(tabs.indexOf(shutterMode)) }
    val camFinderTransState = uiViewModel.camFinderTrans.observeAsState(false)
    val countDownTimerState = uiViewModel.countDownTimer.observeAsState(false)
    // The remember keys are State objects and the view model, which keep their identity across
    // recompositions, so BottomBarContent2 is built once for them; the object it returns is
    // invoked with this AnimatedVisibilityScope.
    remember(tabsState, camFinderTransState, countDownTimerState, uiViewModel) {
        BottomBarContent2(tabsState, camFinderTransState, tabs, countDownTimerState, uiViewModel)
    }.invoke(this)
}

/** The beauty or the sticker panel, whichever the bottom state names. */
@Composable
fun AnimatedVisibilityScope.BottomSecondaryBar(
    transitionState: MutableTransitionState<Boolean>,
    bottomState: BottomState,
    onBottomStateChanged: (BottomState) -> Unit
) {
    // Sticker shows its own panel and makes back return to Main. Beauty hands state and callback
    // to AnimatedBottomVisibility. Any other state draws nothing here.
    if (bottomState == BottomState.Sticker) {
        BackPressHandler { onBottomStateChanged(BottomState.Main) }
        AdornGroupTabPanel()
    } else if (bottomState == BottomState.Beauty) {
        AnimatedBottomVisibility(bottomState, onBottomStateChanged)
    }
}

/** The filter panel. */
@Composable
fun AnimatedVisibilityScope.BottomFilterBar(
    bottomState: BottomState,
    onBottomStateChanged: (BottomState) -> Unit,
    transitionState: MutableTransitionState<Boolean>,
    lutViewModel: LutViewModel
) {
    // Back closes the filter panel by switching to Main; FilterTabPanel gets the same callback for
    // its own exits.
    BackPressHandler { onBottomStateChanged(BottomState.Main) }
    FilterTabPanel(lutViewModel, onBottomStateChanged)
}

/**
 * Lays out one TopMenuItem per enabled preference of the group, each weighted equally in the Row.
 * Group items get TopMenuMoreOptionsPopup as popup content, and that popup itself renders a nested
 * TopMenuGroup, so groups can open further groups.
 */
@Composable
fun TopMenuGroup(
    modifier: Modifier,
    itemModifier: Modifier = Modifier,
    prefsGroup: PreferenceGroup,
    withTitle: Boolean,
    onClick: (CameraPreference<Any>) -> Unit = {}
) {
    Row(modifier) {
        // Walks the group by index; null entries are skipped along with disabled ones.
        for (index in 0 until prefsGroup.size()) {
            val menuPref = prefsGroup[index]
            // Only enabled preferences get an item
            if (menuPref != null && menuPref.isEnable) {
                TopMenuItem(
                    modifier = Modifier.then(itemModifier).weight(1f),
                    preference = menuPref as CameraPreference<Any>,
                    withTitle = withTitle,
                    popupContent = { pref, isPopupShow ->
                        if (pref is PreferenceGroup) {
                            // Only PreferenceGroup items get a popup here. TopMenuItem draws
                            // PopupIconsPreference popups itself and never calls this lambda for
                            // them.
                            TopMenuMoreOptionsPopup(pref, isPopupShow)
                        }
                    },
                    onClick = { onClick(it) }
                )
            }
        }
    }
}

/**
 * Popup with one icon button per icon of a PopupIconsPreference, opened when the menu item sets
 * isPopupShow.
 */
@Composable
fun TopMenuIconsPopup(preference: PopupIconsPreference, isPopupShow: MutableState<Boolean>) {
    // Returning early while hidden also keeps the back handler below from being registered.
    if (!isPopupShow.value){
        return
    }
    val cameraUiVM: CameraUiViewModel = viewModel()
    // Back and dismiss both clear the local flag and the view model's menu-popup flag, so the two
    // stay in step.
    BackPressHandler {
        isPopupShow.value = false
        cameraUiVM.updateMenuPopup(false)
    }
    // Centers the popup horizontally in the window, 36px below the anchor
    val popupPositionProvider = object : PopupPositionProvider {
        override fun calculatePosition(
            anchorBounds: IntRect,
            windowSize: IntSize,
            layoutDirection: LayoutDirection,
            popupContentSize: IntSize
        ): IntOffset {
            // Example: a 1080 px wide window and a 400 px wide popup give x = 540 - 200 = 340.
            val x = windowSize.center.x - popupContentSize.center.x
            return IntOffset(x, anchorBounds.top + 36)
        }
    }
    // focusable = true lets the popup take focus, so outside taps and back reach onDismissRequest.
    Popup(popupPositionProvider = popupPositionProvider, onDismissRequest = {
        isPopupShow.value = false
        cameraUiVM.updateMenuPopup(false)
    }, properties = PopupProperties(focusable = true)) {
        // Translucent black rounded panel behind the icon row.
        Column(
            modifier = Modifier.background(
                color = Color(0xB3000000),
                shape = shapes.medium
            ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.background(
                    color = Color.Transparent
                )
            ) {
                // The icon's position in iconIds is the value stored in the preference, so
                // reordering iconIds changes saved values.
                // The icon's position in icons is the value index stored in the preference, so
                // reordering icons changes saved values.
                preference.icons.forEachIndexed { index, iconId ->
                    IconButton(
                        onClick = PopupIconSelectAction(preference, index, cameraUiVM, isPopupShow),
                        modifier = Modifier.width(72.5.dp).height(popupItemSize)
                    ) {
                        // Draws the icon for this index; the preference is passed so the current
                        // selection can be shown.
                        PopupIconContent(iconId, preference, index)
                    }
                }
            }
        }
    }
}

/**
 * A single top-menu button. Its click first checks permissions, then changes the preference
 * according to its type, then updates flash state in the view model where needed. Last, it builds
 * the toast text value99 and publishes it with the title. Its icon follows the preference's
 * current value, and the item is disabled while the count-down timer runs or when it is the front
 * flash in video mode.
 */
@Composable
fun TopMenuItem(
    modifier: Modifier = Modifier,
    preference: CameraPreference<Any>,
    withTitle: Boolean,
    popupContent: (@Composable (CameraPreference<Any>, MutableState<Boolean>) -> Unit) = { _, _ -> },
    onClick: (CameraPreference<Any>) -> Unit = {}
) {
    val cameraViewModel = viewModel<CameraUiViewModel>()

    // Seeded once from the preference; only the IconCheckablePreference branch of the click
    // updates it.
    val tempToggleState = remember {
        mutableStateOf(preference.value)
    }
    // Until the view model has a value, a default FlashState with type 0 and value "0" stands in
    // for each lens.
    val frontFlashState = cameraViewModel.frontFlashType.observeAsState(
        FlashState(
            LensFacing.FrontType,
            0,
            "0"
        )
    )
    val backFlashState = cameraViewModel.backFlashType.observeAsState(
        FlashState(
            LensFacing.BackType,
            0,
            "0"
        )
    )
    // Rebuilt whenever the observed front flash type changes; tempBackState does the same for the
    // back flash.
    val tempIconState = remember(frontFlashState.value.type) {
        mutableStateOf(frontFlashState.value.type)
    }

    val tempBackState = remember(backFlashState.value.type) {
        mutableStateOf(backFlashState.value.type)
    }
    // Has no remember key, so its starting value is fixed at first composition: the flash type for
    // the two flash keys, otherwise the preference value. After that, only
    // ToggleIconListPreference clicks write to it.
    val tempKeyState = remember {
        mutableStateOf(
            when (preference.key) {
                "pref_camera_front_flash_mode_key" -> {
                    tempIconState.value
                }
                "pref_camera_flash_mode_key" -> {
                    tempBackState.value
                }
                else -> {
                    preference.value
                }
            }
        )
    }
    // Both launch states are recreated whenever the value they mirror changes.
    val tempToggleLaunchState = remember(tempToggleState.value) {
        mutableStateOf(tempToggleState.value)
    }

    val tempKeyLaunchState = remember(tempKeyState.value) {
        mutableStateOf(tempKeyState.value)
    }
    // Keyed on preference.value, so a new icon is chosen whenever a recomposition sees a changed
    // value. The when tests IconsPreference first, so a preference matching both types uses
    // currentIcon.
    val iconState = remember(preference, preference.value) {
        mutableStateOf(
            when (preference) {
                is IconsPreference -> {
                    preference.currentIcon
                }
                is IconCheckablePreference -> {
                    preference.icon
                }
                else -> {
                    preference.singleIcon
                }
            }
        )
    }
    val timerState = cameraViewModel.countDownTimer.observeAsState(false)
    val menuState = cameraViewModel.cameraTopMenuBa.observeAsState(false)
    val captureMode = cameraViewModel.shutterMode.observeAsState(HomeTab.Photo)
    val disableFrontFlash = remember {
        mutableStateOf(false)
    }
    // Recomputed on every composition: the front flash item is disabled only while the shutter
    // mode is Video.
    disableFrontFlash.value =
        preference.key == "pref_camera_front_flash_mode_key" && captureMode.value == HomeTab.Video

    val contentColor = LocalContentColor.current
    // The tint dims only for a running timer. fontColor and iconAlpha also dim for a disabled
    // front flash.
    val contentTintColor = contentColor.copy(
        alpha = if (timerState.value) {
            ContentAlpha.disabled
        } else {
            LocalContentAlpha.current
        }
    )
    val fontColor = Color(0xFF000000).copy(
        alpha = if (timerState.value || disableFrontFlash.value) {
            ContentAlpha.disabled
        } else {
            LocalContentAlpha.current
        }
    )
    val iconAlpha = if (timerState.value || disableFrontFlash.value) {
        ContentAlpha.disabled
    } else {
        LocalContentAlpha.current
    }
    // Checked toggles and a running count-down timer are highlighted
    val iconTintColor = when (preference) {
        is CheckablePreference -> {
            // Pink marks an active item: a checked CheckablePreference, or a count-down value
            // other than 0 (for example "3"). Other preference types use fontColor, which is
            // black.
            if (preference.value) Color(0xFFFE52AA) else contentTintColor
        }
        is CountTimeToggleIconListPreference -> {
            if (preference.value.toInt() != 0) Color(0xFFFE52AA) else contentTintColor
        }
        else -> {
            fontColor
        }
    }

    // Local to this item; the popup composables clear it on back or dismiss.
    val isPopupShow = remember {
        mutableStateOf(false)
    }
    val theResource = LocalContext.current.resources
    // The cast requires the composition's context to be an Activity; any other context makes it
    // throw ClassCastException.
    val activity = LocalContext.current as Activity
    IconButton(
        onClick = {
            if (preference.key == "pref_camera_id_key") {
                // The camera-id key is gated on the camera permissions and every other key on the
                // storage permissions. While any of them is denied, the click is dropped before any
                // preference or view-model state changes.
                if (CameraUtils.getDeniedPermissions(activity, CameraUtils.getCameraPermissions()).isNotEmpty()) {
                    return@IconButton
                }
            } else if (CameraUtils.getDeniedPermissions(activity, CameraUtils.getStoragePermissions()).isNotEmpty()) {
                return@IconButton
            }

            when (preference) {
                is ToggleIconListPreference -> {
                    // cycleIcon moves the preference to its next value, which is then copied into
                    // tempKeyState.
                    preference.cycleIcon()
                    tempKeyState.value = preference.value
                }
                is IconCheckablePreference -> {
                    // The state and the preference both end up holding the new, inverted value.
                    tempToggleState.value = !preference.value
                    preference.value = !preference.value
                }
                is PopupIconsPreference -> {
                    // Both popup kinds set the same two flags; only the order differs.
                    isPopupShow.value = true
                    cameraViewModel.updateMenuPopup(true)
                }
                is PreferenceGroup -> {
                    cameraViewModel.updateMenuPopup(true)
                    isPopupShow.value = true
                }
                else -> {
                    // Other preferences go to the caller; TopMenuBar uses this for the settings,
                    // home and camera-id keys.
                    onClick(preference)
                }
            }

            val value99 = when (preference) {
                is IconCheckablePreference -> {
                    // Read after the flip above, so the text gives the new state.
                    cameraViewModel.updateMenuClick(BluetoothPhase.DefaultBt)
                    if (preference.value) {
                        theResource.getString(R.string.open)
                    } else {
                        theResource.getString(R.string.close)
                    }
                }
                is CountTimeToggleIconListPreference -> {
                    cameraViewModel.updateMenuClick(BluetoothPhase.DefaultBt)
                    // "0" means off. Any other value, for example "3", becomes that value followed
                    // by the up_text string.
                    if (preference.value == "0") {
                        theResource.getString(R.string.close)
                    } else {
                        "${preference.value}${
                            theResource.getString(R.string.up_text)
                        }"
                    }
                }
                else -> {
                    // Back flash: value "1" becomes type 4 and anything else type 2, so "1" gives
                    // FlashState(BackType, 4, "1"). The same state is stored in the view model and
                    // then sent as an event.
                    if (preference.key == "pref_camera_flash_mode_key") {
                        cameraViewModel.updateBackFlashType(
                            FlashState(
                                LensFacing.BackType,
                                if (preference.value == "1") {
                                    4
                                } else {
                                    2
                                },
                                preference.value
                            )
                        )
                        // With no handler set, viewEvent is null and no event is sent; the view
                        // model state above is still updated.
                        cameraViewModel.viewEvent.value?.handle(
                            ViewEvent.OnSelectFlashTypeClicked(
                                FlashState(
                                    LensFacing.BackType, if (preference.value == "1") {
                                        4
                                    } else {
                                        2
                                    },
                                    preference.value
                                )
                            )
                        )

                        // The menu click is recorded as FlashBt for both flash keys and as
                        // DefaultBt for checkable and count-down items.
                        cameraViewModel.updateMenuClick(BluetoothPhase.FlashBt)
                        if (preference.value == "1") {
                            theResource.getString(R.string.on)
                        } else {
                            theResource.getString(R.string.close)
                        }
                    } else {
                        // Front flash follows the same pattern with type -1 for "1" and type 2
                        // otherwise.
                        if (preference.key == "pref_camera_front_flash_mode_key") {
                            cameraViewModel.updateFrontFlashType(
                                FlashState(
                                    LensFacing.FrontType,
                                    if (preference.value == "1") {
                                        -1
                                    } else {
                                        2
                                    },
                                    preference.value
                                )
                            )
                            cameraViewModel.viewEvent.value?.handle(
                                ViewEvent.OnSelectFlashTypeClicked(
                                    FlashState(
                                        LensFacing.FrontType,
                                        if (preference.value == "1") {
                                            -1
                                        } else {
                                            2
                                        },
                                        preference.value
                                    )
                                )
                            )

                            cameraViewModel.updateMenuClick(BluetoothPhase.FlashBt)
                            if (preference.value == "1") {
                                theResource.getString(R.string.open)
                            } else {
                                theResource.getString(R.string.close)
                            }
                        } else {
                            // Any other preference shows its raw value as the toast text.
                            preference.value
                        }
                    }
                }
            }
            // Show the item's title and new state, except for these keys
            if (
                preference.key != "pref_camera_picture_ratio_key" &&
                preference.key != "pref_camera_id_key" &&
                preference.key != "pref_photo_more_key" &&
                preference.key != "pref_camera_settings_key" &&
                preference.key != "pref_camera_home_key"
            ) {
                // The title and value99 are joined with one space, and the show flag is set after
                // the string.
                cameraViewModel.updateClickMenuString("${preference.title} $value99")
                cameraViewModel.updateClickMenu(true)
            }
        },
        modifier = modifier,
        enabled = !timerState.value && !disableFrontFlash.value
    ) {
        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Without titles and while cameraTopMenuBa is true, the icon is drawn as an Image in
            // its own colours, faded by iconAlpha. Otherwise it is an Icon tinted with
            // iconTintColor.
            if (!withTitle && menuState.value) {
                Image(
                    painter = painterResource(id = iconState.value),
                    contentDescription = preference.title?.toString(),
                    modifier = Modifier.wrapContentSize(),
                    alpha = iconAlpha
                )
            } else {
                Icon(
                    painter = painterResource(id = iconState.value),
                    contentDescription = preference.title?.toString(),
                    modifier = Modifier.wrapContentSize(),
                    tint = iconTintColor
                )
            }
        }
        // The popups are composed inside the button's content, so the button is the anchor their
        // position providers get.
        if (preference !is PopupIconsPreference) {
            popupContent(
                preference,
                isPopupShow
            )
        } else {
            TopMenuIconsPopup(
                preference,
                isPopupShow
            )
        }
    }
}

/**
 * Popup for a PreferenceGroup: it shows the group's "pref_photo_more_assemble_key" subgroup as a
 * titled, 290dp wide TopMenuGroup centred below the anchor.
 */
@SuppressLint("RememberReturnType")
@Composable
internal fun TopMenuMoreOptionsPopup(
    moreOptions: PreferenceGroup,
    isPopupShow: MutableState<Boolean>
) {
    if (!isPopupShow.value) return

    // The popup shares the view model's menu-popup flag with the button that opened it.
    val uiViewModel: CameraUiViewModel = viewModel()

    BackPressHandler {
        isPopupShow.value = false
        uiViewModel.updateMenuPopup(false)
    }

    // The x offset computed by the position provider is kept here in pixels and converted to dp
    // inside the popup content.
    val offsetXState = remember { mutableStateOf(0) }
    val offsetXStateToDp = remember { mutableStateOf(0.dp) }

    // 定义 PopupPositionProvider
    val popupProvider = object : PopupPositionProvider {
        override fun calculatePosition(
            anchorBounds: IntRect,
            windowSize: IntSize,
            layoutDirection: LayoutDirection,
            popupContentSize: IntSize
        ): IntOffset {
            // 计算弹窗的 x 坐标，使其水平居中
            val x = windowSize.center.x - popupContentSize.center.x
            // Written during popup positioning, so the value is in place by the time the content
            // composes and reads it.
            offsetXState.value = x
            // 弹窗的 y 坐标位于锚点下方
            val y = anchorBounds.top + 36
            return IntOffset(x, y)
        }
    }

    // 定义固定的弹窗属性
    val properties = PopupProperties(
        focusable = true,
    )
    Popup(
        popupPositionProvider = popupProvider,
        onDismissRequest = {
            isPopupShow.value = false
            uiViewModel.updateMenuPopup(false)
        },
        properties = properties,
    ) {
        // Converts with the popup's own density.
        offsetXStateToDp.value = with(LocalDensity.current){
            offsetXState.value.toDp()
        }
        Column(
            modifier = Modifier
                .background(
                    Color(0xB3000000),
                    shape = shapes.medium
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier.background(Color(0x00FFFFFF))
            ) {
                // The cast throws unless the group holds that key as a PreferenceGroup. The nested
                // items get the default no-op onClick, so only their type-specific click handling
                // runs.
                TopMenuGroup(
                    Modifier
                        .width(290.dp)
                        .height(CameraDimens.menuItemHeight),
                    Modifier.height(CameraDimens.menuItemHeight),
                    moreOptions.findPreference("pref_photo_more_assemble_key") as PreferenceGroup,
                    true,
                )
            }
        }
    }
}

/**
 * Decides, while cameraFlashModeState is true, whether to show the white capture cover. If not, it
 * sends Retry and clears the flag at once.
 */
@Composable
fun TotalTakeCaptureFlashCoverView(
    prefsDataStore: WrapPreferenceDataStore?,
    cameraFlashModeState: MutableState<Boolean>
) {
    // Draws nothing without a data store.
    prefsDataStore ?: return

    if (!cameraFlashModeState.value) return

    val uiViewModel: CameraUiViewModel = viewModel()

    val timerSeconds = uiViewModel.timerSeconds.observeAsState(1)
    // Read directly instead of observed, so a shutter mode change alone does not recompose this.
    val shutterMode = uiViewModel.shutterMode.value ?: HomeTab.Photo

    val frontFlashMode =
        prefsDataStore.getString("pref_camera_front_flash_mode_key", "0")

    // Example: timerSeconds 3 is timing whatever the flash. timerSeconds 1 counts only when the
    // front flash value lacks "0", so "1" is timing and "0" is not. timerSeconds 0 never is. A
    // null flash value counts as "0".
    val isTiming = timerSeconds.value != 0 && (timerSeconds.value != 1 || !(frontFlashMode ?: "0").contains("0"))

    // In Video mode, or when not timing, the Retry event goes out and the flag is cleared during
    // this composition.
    if (isTiming && shutterMode != HomeTab.Video) {
        TakeCaptureFlashCoverView(cameraFlashModeState)
    } else {
        uiViewModel.viewEvent.value?.handle(ViewEvent.Retry)
        cameraFlashModeState.value = false
    }
}

/**
 * Hosts the preview TextureView and gives it a height that keeps the preview's proportions at the
 * screen's size.
 */
@Composable
fun ViewFinderAndroidView(
    modifier: Modifier,
    screenWidthValue: Int,
    screenHeightValue: Int,
    startSceneView: MutableState<Boolean>,
    stListener: TextureView.SurfaceTextureListener,
){
    // The preview size comes from the view model and may be null until the camera reports it.
    val cameraViewModel = androidx.lifecycle.viewmodel.compose.viewModel<CameraUiViewModel>()
    val previewSize by cameraViewModel.previewSize.observeAsState()
    // Scale the preview to the screen while keeping its aspect ratio.
    val fitPreviewSize =
        if (screenWidthValue > screenHeightValue) {
            // Landscape fits the screen height to the preview height; portrait fits the screen
            // width to the preview width.
            screenHeightValue / (previewSize?.height?.toFloat()?: 1f)
        } else {
            screenWidthValue / (previewSize?.width?.toFloat()?: 1f)
        }
    // Example in portrait: screen width 1080 and a 1440x1080 preview give scale 0.75 and height
    // 810 px. With no preview size both fallbacks are 1, so the height equals the screen width.
    val height = (fitPreviewSize * (previewSize?.height?.toFloat()?: 1f)).toInt()
    val heightDp = with(LocalDensity.current) { height.toDp() }

    // The factory runs once. update runs after it and again whenever this composable recomposes.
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
                // The listener is set only when another instance is passed, so the same listener
                // is not reassigned on each update.
                textureView.surfaceTextureListener = stListener
            }
            startSceneView.value = true
        },
        modifier = modifier
            .height(heightDp)
            .animateContentSize(finishedListener = { _, _ -> })
    )
}
/**
 * Count-down overlay. trigger starts at timerValue and then drops to 0, so animateIntAsState runs
 * linearly from timerValue*1000+999 down to 999 over timerValue seconds. The whole-second part of
 * that value is the number shown, and reaching 0 starts the capture.
 */
@Composable
fun ViewFinderCountDownTimeView(
    modifier: Modifier,
    timerValue:Int,
    takePhotoShotModeState:MutableState<Boolean>,
    onFlashCoverStateClicked:(Boolean)->Unit={},
){
    val cameraViewModel = androidx.lifecycle.viewmodel.compose.viewModel<CameraUiViewModel>()
    // Read when seconds reaches 0 to choose between photo and video.
    val mainTabIndex  by cameraViewModel.shutterMode.observeAsState(initial = HomeTab.Photo)
    var trigger by remember { mutableStateOf(timerValue)}
    val currentSeconds by
    animateIntAsState(
        ((trigger * 1000) + 999),
        tween(durationMillis = timerValue * 1000, easing = LinearEasing),
        finishedListener = {}
    )
    // Example with timerValue 3: 3999 to 3000 shows 3, then 2 and 1, and the final value 999 gives
    // 0 exactly when the animation ends.
    val seconds = ((currentSeconds / 1000) % 60)
    // Runs once per new second value: publishes the countdown and fires the capture when it reaches zero.
    val targetState by remember(seconds) {
        // Runs in composition, once for each new seconds value: it publishes the number and sets
        // the timer flag while the count is above 0.
        cameraViewModel.updateCountDownTimerValue(seconds)
        cameraViewModel.updateCountDownTimer(seconds != 0)
        if (seconds == 0){
            // Photo mode asks the caller to show the flash cover; any other mode tells the view
            // model to start video. Both paths then clear takePhotoShotModeState.
            if (mainTabIndex == HomeTab.Photo) {
                onFlashCoverStateClicked(true)
            }else{
                cameraViewModel.updateStartVideo(true)
            }
            takePhotoShotModeState.value = false
        }
        mutableStateOf(seconds)
    }
    val infiniteTransition = rememberInfiniteTransition()
    // The number disappears during the last part of the final second: with timerValue 3 it shows
    // until the animated value falls to 1550.
    if (seconds > 0 && currentSeconds > 1550){
        // Each second the text grows from 1x to 2x size while fading to transparent, then
        // restarts.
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
    // Runs once after the first composition; setting trigger to 0 is what starts the count-down
    // animation from its initial value.
    DisposableEffect(Unit) {
        trigger = 0
        onDispose { }
    }
}

/**
 * Shows the selected filter's group title and its own title while clickSelectFilter is set, then
 * clears that flag when animateValue finishes.
 */
@Composable
fun ViewFinderFilterTitleView(lutViewModel: LutViewModel) {
    val viewModel: CameraUiViewModel = viewModel()
    val clickSelectFilter by viewModel.clickSelectFilter.observeAsState(false)
    // Nothing is drawn, and no state below is created, while no filter click is pending.
    if (!clickSelectFilter) return

    val lutFilterGroups by lutViewModel.lutGroups.observeAsState()
    val lutFilter by viewModel.lutFilter.observeAsState()
    val transformViewFinderY by viewModel.transformViewFinderY.observeAsState(0)
    val selectLutFilterGroup = remember { mutableStateOf<LutFilterGroup?>(null) }
    // A pending click with no filter yet selected also draws nothing.
    val lutFilterState = lutFilter ?: return

    // Pick the group that contains the currently selected filter
    LaunchedEffect(lutFilterState) {
        lutFilterGroups?.forEachIndexed { _, it ->
            if (it.id == lutFilter!!.groupId) {
                selectLutFilterGroup.value = it
            }
        }
    }
    selectLutFilterGroup.value ?: return

    // Starts as true, since this line is reached only while clickSelectFilter is true.
    val clickSelectFilterState = remember { mutableStateOf(clickSelectFilter) }
    // SideEffect runs after every composition that reaches it, so each recomposition here calls
    // animateValue again.
    SideEffect {
        animateValue(onFinishListener = { clickSelectFilterState.value = false })
    }
    // Once the animation reports completion, the view model flag is cleared, and the next
    // composition returns early.
    if (!clickSelectFilterState.value) {
        viewModel.updateClickSelectFilter(false)
    }

    val density = LocalDensity.current
    val h = with(density) {
        transformViewFinderY.toDp()
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(top = if (h <= topBarHeight()) topBarHeight() else h),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = selectLutFilterGroup.value?.title?.toUpperCase(LocaleList.current) ?: "",
            modifier = Modifier.wrapContentWidth(),
            color = Color(0xFFFFFFFF),
            fontSize = 21.sp,
            textAlign = TextAlign.Center,
            style = TextStyle(shadow = Shadow(color = Color(0x80191919), blurRadius = 0.2f))
        )
        Text(
            text = "- ${lutFilterState.titleDefault} -",
            modifier = Modifier.wrapContentWidth(),
            color = Color(0xFFFFFFFF),
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            style = TextStyle(shadow = Shadow(color = Color(0x80191919), blurRadius = 0.2f))
        )
    }

}

/**
 * Draws the grid over an area with the preview's aspect ratio, only while the guide-line
 * preference is on.
 */
@Composable
fun ViewFinderGuideline( modifier: Modifier, prefsDataStore: WrapPreferenceDataStore?) {
    prefsDataStore ?: return

    val viewModel: CameraUiViewModel = viewModel()

    val previewSize by viewModel.previewSize.observeAsState()
    val ratio = previewSize?.let { previewAspectRatio(it) } ?: 1f

    // Read from the data store as a flow, so toggling the setting elsewhere shows or hides the
    // grid.
    val guideLineState = prefsDataStore.getBooleanFlow("pref_camera_guide_line_key", false)
        .collectAsState(false)
    val guideLineEnabled = guideLineState.value

    if (!guideLineEnabled) return
    // Rule-of-thirds grid over the preview area
    Canvas(
        modifier = modifier
            .aspectRatio(ratio, false)
            .fillMaxWidth()
    ) {
        // Example: a width of 900 puts vertical lines at 300 and 600; horizontal lines follow the
        // same thirds of the height.
        for (i in 1..2) {
            val x = size.width * i / 3
            drawLine(Color.White, Offset(x, 0f), Offset(x, size.height))
            val y = size.height * i / 3
            drawLine(Color.White, Offset(0f, y), Offset(size.width, y))
        }
    }
}

/**
 * Starts animateValue with the current duration; the caller passes onFinishListener to hide the
 * slider.
 */
@Composable
fun BrightSideProgress(onFinishListener: () -> Unit = {}, duration: MutableState<Long>) {
    animateValue(duration = duration.value, onFinishListener = onFinishListener)
}

/**
 * Vertical exposure slider on the right edge of the preview area. A drag moves the brightness icon
 * up or down by up to BrightSliderHeight. The moved distance is stored in the view model as
 * sliderSize and turned into an exposure compensation step. The slider hides itself once a 2000 ms
 * animation finishes, or when the drag ends.
 */
@SuppressLint("RememberReturnType")
@Composable
fun BrightSliderView(modifier: Modifier) {
    val uiViewModel: CameraUiViewModel = viewModel()
    val previewSize: CameraSize? by uiViewModel.previewSize.observeAsState()
    val ratio = previewSize?.let { previewAspectRatio(it) } ?: 1f
    val sliderSize by uiViewModel.sliderSize.observeAsState(0f)
    val touchScreen = uiViewModel.touchScreen.observeAsState(false)
    val displayState = uiViewModel.brightnessDisplay.observeAsState(false)
    // Copied from the view model flag, and reset whenever that flag changes.
    val brightnessDisplayState = remember(displayState.value) { mutableStateOf(displayState.value) }
    val holdDragState = remember { mutableStateOf(false) }
    // The slider stays visible while it is dragged or while the view model asks to show it.
    if ((holdDragState.value || brightnessDisplayState.value) && !touchScreen.value) {
        // state and duration live only while the slider is shown; hiding it drops them, so the
        // next showing starts fresh.
        val state = remember { mutableStateOf(true) }
        val duration = remember { mutableStateOf(2000L) }
        BrightSideProgress(onFinishListener = {
            state.value = false
        }, duration = duration)
        // After the timeout, or when a drag ends, both view model flags are cleared, which hides
        // the slider unless a drag is still held.
        if (!state.value) {
            uiViewModel.updateTouchScreen(false)
            uiViewModel.updateBrightnessDisplay(false)
        }
        var offset by remember { mutableStateOf(Offset.Zero) }
        // pointerInput(Unit) keeps the gesture lambda from the first composition of this block, so
        // the drag handler keeps using these locals from that composition.
        var maxOffset = Offset.Zero
        var initSlide = 0f
        val lineWidth = 2.dp
        val brightnessSteps = uiViewModel.brightnessSteps.observeAsState(0)
        var totalSlideMoveHeight = 0f
        var sliderOffset = 0.dp
        with(LocalDensity.current) {
            totalSlideMoveHeight = BrightSliderHeight.toPx()
            // sliderSize is in pixels; here it becomes dp to size the track segments.
            sliderOffset = sliderSize.toDp()
        }
        // Example: 120dp at density 2 is 240 px; with 5 steps each step is 40 px. A sliderSize of
        // -90 gives -2.25, toInt -2, negated 2, so dragging up raises exposure.
        val stepHeight = totalSlideMoveHeight / (brightnessSteps.value + 1)
        val sliderPosition = -(sliderSize / stepHeight).toInt()
        // The view model is updated only when the whole-step position changes, not on every pixel
        // of drag.
        remember(sliderPosition) { uiViewModel.updateExposureCompensation(sliderPosition) }
        Column(
            modifier = modifier.aspectRatio(ratio, false).fillMaxWidth().fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.End
        ) {
            // Brightness Slider
            Column(
                modifier = Modifier
                    .width(50.dp)
                    .pointerInput(Unit) {
                        detectDragGestures(
                            onDragEnd = {
                                holdDragState.value = false
                                state.value = false
                                uiViewModel.updateTouchScreen(false)
                            },
                            onDragCancel = {
                                holdDragState.value = false
                            }
                        ) { _, dragAmount ->
                            if (!holdDragState.value) {
                                // On the first movement the current offset is taken as the start
                                // point for this drag.
                                holdDragState.value = true
                                initSlide = offset.y
                            }
                            offset += dragAmount
                            // The distance from the drag start is clamped to plus or minus the
                            // track length in pixels.
                            val moved = (offset.y - initSlide).coerceIn(-totalSlideMoveHeight, totalSlideMoveHeight)
                            // The view model is written only when the clamped value changes, so
                            // drags past the end send nothing more.
                            if (moved != maxOffset.y) {
                                maxOffset = Offset(0f, moved)
                                uiViewModel.updateSliderSize(moved)
                            }
                        }
                    },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The upper and lower segments always add up to twice BrightSliderHeight minus
                // 4dp. With sliderOffset -40dp the top is 78dp and the bottom 158dp, which moves
                // the icon up.
                Box(
                    modifier = Modifier
                        .height(BrightSliderHeight + sliderOffset - 2.dp)
                        .width(lineWidth)
                        .background(Color.White)
                        .border(0.05.dp, Color(0x20000000), RoundedCornerShape(0.dp))
                )
                Image(
                    painter = painterResource(R.drawable.ic_brightness),
                    contentDescription = "test",
                    modifier = Modifier.size(BrightSliderIconSize)
                )
                Box(
                    modifier = Modifier
                        .height(BrightSliderHeight - sliderOffset - 2.dp)
                        .width(lineWidth)
                        .background(Color.White)
                        .border(0.05.dp, Color(0x20000000), RoundedCornerShape(0.dp))
                )
            }
        }
    }
}

/**
 * Tap-to-focus layer sized to the preview aspect ratio. Taps are forwarded to
 * [onFocusSingleTap]; the focus UI itself is drawn by [FocusView].
 */
@SuppressLint("RememberReturnType")
@Composable
fun FocusUiAndBrightSliderView(
    modifier: Modifier,
    focusState: FocusState2,
    onFocusSingleTap: (Offset) -> Unit = {}
) {
    // pointerInput(Unit) is not restarted when the callback changes, so the tap handler reads the
    // latest callback through this state.
    val onSingleTap by rememberUpdatedState(onFocusSingleTap)
    val cameraUiVM: CameraUiViewModel = viewModel()
    val previewSize = cameraUiVM.previewSize.observeAsState().value
    // Falls back to a square area until the preview size is known
    val ratio = if (previewSize != null) previewAspectRatio(previewSize) else 1.0f

    Column(
        modifier = modifier
            .aspectRatio(ratio, false)
            .fillMaxWidth()
            .fillMaxHeight()
            .pointerInput(Unit) {
                // Taps report their offset in this layer's own coordinates, which cover the
                // preview's aspect ratio.
                detectTapGestures(onTap = { offset ->
                    onSingleTap(offset)
                })
                detectDragGestures { _, _ -> }
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // FocusUi gets the caller's modifier with the same aspect and fill rules, so it covers the
        // same area as the tap layer.
        FocusUi(
            modifier
                .aspectRatio(ratio, false)
                .fillMaxWidth()
                .fillMaxHeight(),
            focusState
        )
    }
}

/**
 * Layer between the preview and the top-level controls: holds the bottom bars, whose
 * visibility follows [bottomState].
 */
@SuppressLint("RememberReturnType")
@Composable
fun InterLayer(
    bottomState: BottomState = BottomState.Main,
    onBottomStateChanged: (BottomState) -> Unit = {},
    lutViewModel: LutViewModel
) {
    // Always true, so all four system-bar insets are applied.
    val enabled = true
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .composed {
                // Keeps the content clear of the system bars
                val systemBars = LocalWindowInsets.current.systemBars
                // composed is used because the window insets are read from a composition local.
                padding(
                    rememberInsetsPaddingValues(
                        systemBars,
                        applyStart = enabled,
                        applyTop = enabled,
                        applyEnd = enabled,
                        applyBottom = enabled
                    )
                )
            }
    ) {
        // The flags come from bottomState and change only when it changes.
        val barVisibility = rememberBottomBarVisibility(bottomState)
        LutInitEffect(lutViewModel)
        ViewfinderTopLayer()
        ViewfinderCenterLayer()
        // All three bars are anchored to the bottom of the parent and share that spot; the
        // visibility flags keep only one shown at a time.
        val (mainBarRef, panelRef, filterBarRef) = createRefs()

        AnimatedVisibility(
            visible = barVisibility.showMainBar,
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(mainBarRef) { bottom.linkTo(parent.bottom) },
            enter = expandVertically()
        ) {
            BottomMainBar(bottomState, onBottomStateChanged)
        }

        // Starts hidden, so the first appearance runs the enter animation. The same state object
        // is handed to the bar it wraps.
        val secondaryBarState = remember {
            MutableTransitionState(false).apply { targetState = false }
        }
        // Assigned on every composition, so a bottom state change starts the enter or exit
        // transition.
        secondaryBarState.targetState = barVisibility.showSecondaryBar
        AnimatedVisibility(
            visibleState = secondaryBarState,
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(panelRef) { bottom.linkTo(parent.bottom) },
            enter = expandVertically()
        ) {
            BottomSecondaryBar(secondaryBarState, bottomState, onBottomStateChanged)
        }

        val filterBarState = remember {
            MutableTransitionState(false).apply { targetState = false }
        }
        // Same pattern as the secondary bar, driven by the filter flag.
        filterBarState.targetState = barVisibility.showFilterBar
        AnimatedVisibility(
            visibleState = filterBarState,
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(filterBarRef) { bottom.linkTo(parent.bottom) },
            enter = expandVertically()
        ) {
            BottomFilterBar(bottomState, onBottomStateChanged, filterBarState, lutViewModel)
        }
    }
}

// Shows the camera sticker and its labels while the camera permission is denied,
// unless the editor tab is open. Tapping it sends OpenAlbum to the view event handler.
@Composable
fun OpenPermissions() {
    val cameraViewModel: CameraUiViewModel = viewModel()
    val homeTab by cameraViewModel.shutterMode.observeAsState(initial = HomeTab.Photo)
    val openPermission = cameraViewModel.openPermission.observeAsState(initial = true)
    // Logged on each composition; the observed value is not used for the decision below.
    Log.d(TAG, "OpenPermissions openPermission.value:${openPermission.value} ")
    val context = LocalContext.current
    // Checked against the system on every composition, so granting the permission hides the
    // placeholder at the next recomposition.
    val deniedPermissions = CameraUtils.getDeniedPermissions(context as Activity, arrayOf(Manifest.permission.CAMERA))
    if (deniedPermissions.isNotEmpty() && homeTab != HomeTab.Editor) {
        Column(
            modifier = Modifier.fillMaxWidth().fillMaxHeight().padding(0.dp, 0.dp, 0.dp, 25.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(modifier = Modifier.wrapContentSize().clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                // When no handler is set, the tap does nothing.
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

/**
 * Recolours the status and navigation bars after each composition, according to the shutter mode,
 * the bottom state, whether the finder is transformed, and startRadio.
 */
@Composable
fun SystemUiChange() {
    val viewModel: CameraUiViewModel = viewModel()
    val systemUiController = rememberSystemUiController()
    val radio by viewModel.startRadio.observeAsState(false)
    val bottomVisibleState by viewModel.bottomState.observeAsState(BottomState.Main)
    val isFinder by viewModel.camFinderTrans.observeAsState(false)
    val shutterMode by viewModel.shutterMode.observeAsState(HomeTab.Photo)
    // Seeded from the first startRadio value only; later changes to startRadio do not reach it.
    val radioState = remember { mutableStateOf(radio) }

    // The status bar gets the surface colour when radio is on, otherwise Unspecified.
    val startRadioStatusColor = when (radioState.value) {
        true -> surface
        false -> Color.Unspecified
    }
    // Navigation bar colour: the editor colour, a dim scrim over the viewfinder, or none
    val startRadioColor = if (shutterMode == HomeTab.Editor) {
        colorResource(id = R.color.editor_bar_background)
    } else {
        when (radioState.value) {
            true -> surface
            false -> if (bottomVisibleState != BottomState.Main) {
                if (isFinder) {
                    Color(0x99000000)
                } else {
                    Color.Unspecified
                }
            } else {
                Color.Unspecified
            }
        }
    }
    // These transforms return the fixed colour whatever colour they are given.
    val blackScrimmed: (Color) -> Color = { startRadioColor }
    val blackScrimmedStatus: (Color) -> Color = { startRadioStatusColor }
    SideEffect {
        // Away from the main bottom panel only the status bar is recoloured
        if (bottomVisibleState != BottomState.Main) {
            systemUiController.setStatusBarColor(
                startRadioStatusColor, true,
                blackScrimmedStatus
            )
        } else {
            // setSystemBarsColor colours both bars, but the navigation bar call that follows then
            // overrides the navigation bar colour.
            systemUiController.setSystemBarsColor(startRadioStatusColor, true)
        }
        systemUiController.setNavigationBarColor(
            startRadioColor, true, false,
            blackScrimmed
        )
    }
}

/**
 * Full-screen white cover at brightness 255 used as a front flash. After a 300 ms animation it
 * sends Retry, restores the brightness it read, and clears cameraFlashModeState.
 */
@Composable
fun TakeCaptureFlashCoverView(cameraFlashModeState: MutableState<Boolean>) {
    val viewModel: CameraUiViewModel = viewModel()
    val clickChangeState = remember { mutableStateOf(cameraFlashModeState.value) }
    val context = LocalContext.current
    // Brightness is read and set on every composition of this function.
    val brightness = CameraUtils.getSystemBrightness(context as Activity)
    CameraUtils.setScreenBrightness(255, context)
    SideEffect {
        // Each composition that reaches this starts the 300 ms animation; its end marks the cover
        // as finished.
        animateValue(duration = 300L, onFinishListener = { clickChangeState.value = false })
    }
    if (!clickChangeState.value) { // 关闭该动画
        // On finish, Retry goes to the handler if one is set, and the saved brightness is restored
        // before the flag is cleared.
        viewModel.viewEvent.value?.handle(ViewEvent.Retry)
        CameraUtils.setScreenBrightness(brightness, context)
        cameraFlashModeState.value = false
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFFFFFFF))
    )
}

/**
 * 顶部菜单
 */
@Composable
fun TopMenuBar() {
    // Top menu: shows the view model's preference group as icon-only items, and handles the
    // preferences that TopMenuItem forwards to onClick.
    val uiViewModel: CameraUiViewModel = viewModel()
    val cameraTopMenuBa by uiViewModel.preferenceGroup.observeAsState()

    // Nothing is drawn until the view model has supplied the group.
    if (cameraTopMenuBa == null) {
        return
    }

    TopMenuGroup(
        modifier = Modifier
            .fillMaxWidth()
            .height(TopMenuBarHeight),
        itemModifier = Modifier.fillMaxHeight(),
        prefsGroup = cameraTopMenuBa!!,
        withTitle = false,
        onClick = { preference ->
            when (preference.key) {
                "pref_camera_settings_key" -> {
                    // Only preferences that TopMenuItem does not handle by type reach this
                    // onClick; keys not listed here are ignored.
                    uiViewModel.viewEvent.value?.handle(ViewEvent.OpenSettings)
                }
                "pref_camera_home_key" -> {
                    uiViewModel.viewEvent.value?.handle(ViewEvent.OpenPuzzle)
                }
                "pref_camera_id_key" -> {
                    // The camera switch sends OpenCamera, then marks switching and the switch
                    // animation in the view model.
                    uiViewModel.viewEvent.value?.handle(ViewEvent.OpenCamera)
                    uiViewModel.setCameraSwitching(true)
                    uiViewModel.setSwitchAnimation(true)
                }
            }
        }
    )
}
