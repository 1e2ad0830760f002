package com.fenvaro.camera.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentAlpha
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fenvaro.camera.core.BluetoothPhase
import com.fenvaro.camera.core.HomeTab
import com.fenvaro.camera.core.R
import com.fenvaro.camera.fa.prefs.CountTimeToggleIconListPreference
import com.fenvaro.camera.fa.prefs.IconCheckablePreference
import com.fenvaro.camera.fa.prefs.IconsPreference
import com.fenvaro.camera.fa.prefs.PopupIconsPreference
import com.fenvaro.camera.fa.prefs.ToggleIconListPreference
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera.adorn.utils.CameraUtils
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.lib.cameracompat.preferences.CameraPreference
import com.fenvaro.lib.cameracompat.preferences.CheckablePreference
import com.fenvaro.lib.cameracompat.preferences.PreferenceGroup

@Composable
fun TopMenuItem(
    modifier: Modifier = Modifier,
    preference: CameraPreference<Any>,
    withTitle: Boolean,
    popupContent: (@Composable (CameraPreference<Any>, MutableState<Boolean>) -> Unit) = { _, _ -> },
    onClick: (CameraPreference<Any>) -> Unit = {}
) {
    val cameraViewModel = viewModel<CameraUiViewModel>()

    val tempToggleState = remember {
        mutableStateOf(preference.value)
    }
    // These defaults apply until the LiveData emits: type 0 with value "0".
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
    // Keyed on the observed type, so a new emission from the view model replaces the remembered
    // value.
    val tempIconState = remember(frontFlashState.value.type) {
        mutableStateOf(frontFlashState.value.type)
    }

    val tempBackState = remember(backFlashState.value.type) {
        mutableStateOf(backFlashState.value.type)
    }
    // Without a key, this holds only the value from the first composition. Flash keys start from
    // the observed flash type, and other keys start from the preference value.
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
    val tempToggleLaunchState = remember(tempToggleState.value) {
        mutableStateOf(tempToggleState.value)
    }

    val tempKeyLaunchState = remember(tempKeyState.value) {
        mutableStateOf(tempKeyState.value)
    }
    // Recomputed whenever the preference or its value changes, so the icon follows each click:
    // IconsPreference supplies its current icon, IconCheckablePreference its icon, and any other
    // type its single icon.
    val tempIconLauchState = remember(preference, preference.value) {
        mutableStateOf(
            when (preference) {
                is IconsPreference -> {
                    preference.getCurrentIcon()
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
    // This is recomputed on every composition. The front-flash item is disabled and dimmed only
    // while the shutter mode is Video.
    disableFrontFlash.value =
        preference.key == "pref_camera_front_flash_mode_key" && captureMode.value == HomeTab.Video

    // This local is created here and never provided, so it always resolves to its default, white.
    val contentColor = compositionLocalOf { Color.White }.current
    val contentTintColor = contentColor.copy(
        alpha = if (timerState.value) {
            ContentAlpha.disabled
        } else {
            LocalContentAlpha.current
        }
    )
    // Black is used as the tint for preferences that are neither checkable nor count-down.
    val fontColor = Color(0xFF000000).copy(
        alpha = if (timerState.value || disableFrontFlash.value) {
            ContentAlpha.disabled
        } else {
            LocalContentAlpha.current
        }
    )
    // This alpha applies to the untinted Image branch, where no tint carries the disabled look.
    val iconAlpha = if (timerState.value || disableFrontFlash.value) {
        ContentAlpha.disabled
    } else {
        LocalContentAlpha.current
    }
    // Checked toggles and a running count-down timer are highlighted
    val iconTintColor = when (preference) {
        is CheckablePreference -> {
            if (preference.value) Color(0xFFFE52AA) else contentTintColor
        }
        is CountTimeToggleIconListPreference -> {
            // For example, "3" is highlighted and "0" uses the normal tint.
            if (preference.value.toInt() != 0) Color(0xFFFE52AA) else contentTintColor
        }
        else -> {
            fontColor
        }
    }

    val isPopupShow = remember {
        mutableStateOf(false)
    }
    val theResource = LocalContext.current.resources
    IconButton(
        onClick = {
            if (preference.key == "pref_camera_id_key") {
                // The camera-id key is gated on the camera permission check and every other key on
                // the storage check. When the check returns true, the click is dropped before any
                // preference or view-model state changes.
                if (CameraUtils.cameraPermissions()) {
                    return@IconButton
                }
            } else if (CameraUtils.storagePermissions()) {
                return@IconButton
            }

            when (preference) {
                is ToggleIconListPreference -> {
                    preference.cycleIcon()
                    tempKeyState.value = preference.value
                }
                is IconCheckablePreference -> {
                    // Both writes hold the new value, because the toggle state is set from the
                    // negation before the preference itself flips.
                    tempToggleState.value = !preference.value
                    preference.value = !preference.value
                }
                is PopupIconsPreference -> {
                    // The local flag opens the popup, and the view model is told that a menu popup
                    // is showing.
                    isPopupShow.value = true
                    cameraViewModel.updateMenuPopup(true)
                }
                is PreferenceGroup -> {
                    cameraViewModel.updateMenuPopup(true)
                    isPopupShow.value = true
                }
                else -> {
                    onClick(preference)
                }
            }

            val value99 = when (preference) {
                is IconCheckablePreference -> {
                    cameraViewModel.updateMenuClick(BluetoothPhase.DefaultBt)
                    if (preference.value) {
                        theResource.getString(R.string.open)
                    } else {
                        theResource.getString(R.string.close)
                    }
                }
                is CountTimeToggleIconListPreference -> {
                    cameraViewModel.updateMenuClick(BluetoothPhase.DefaultBt)
                    if (preference.value == "0") {
                        theResource.getString(R.string.close)
                    } else {
                        "${preference.value}${
                            theResource.getString(R.string.up_text)
                        }"
                    }
                }
                else -> {
                    // For the back flash, value "1" maps to type 4 and any other value to type 2.
                    // The same FlashState is stored in the view model and also sent as a view
                    // event.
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
                        // When no view event handler is set, the event is skipped, but the
                        // view-model update above still applies.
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

                        cameraViewModel.updateMenuClick(BluetoothPhase.FlashBt)
                        if (preference.value == "1") {
                            theResource.getString(R.string.on)
                        } else {
                            theResource.getString(R.string.close)
                        }
                    } else {
                        // For the front flash, value "1" maps to type -1 and any other value to
                        // type 2.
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
                            // Other preferences show their raw value after the title.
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
            // With no title and the top menu bar active, the icon is drawn untinted with only
            // alpha. Otherwise it is tinted, with checked or active items highlighted.
            if (!withTitle && menuState.value) {
                Image(
                    painter = painterResource(id = tempIconLauchState.value),
                    contentDescription = preference.title,
                    modifier = Modifier.wrapContentSize(),
                    alpha = iconAlpha
                )
            } else {
                Icon(
                    painter = painterResource(id = tempIconLauchState.value),
                    contentDescription = preference.title,
                    modifier = Modifier.wrapContentSize(),
                    tint = iconTintColor
                )
            }
        }
        // Icon popups use the built-in popup, and everything else goes to the caller's
        // popupContent. Both receive the shared flag so they can close themselves.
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
