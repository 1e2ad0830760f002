/*
 * Holds two replaceable composable lambdas that take a camera preference and a popup visibility
 * flag: one shows the more-options popup for a single preference key, and the other draws nothing.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fenvaro.lib.cameracompat.preferences.CameraPreference
import com.fenvaro.lib.cameracompat.preferences.PreferenceGroup

object CameraViewfinderBarSingletons {
    var `popupMoreLambda`: @Composable (CameraPreference<Any>, MutableState<Boolean>) -> Unit =
        { prefs, isPopupShow ->
            if (prefs.key == "pref_photo_more_key") {
                TopMenuMoreOptionsPopup(
                    prefs as PreferenceGroup,
                    isPopupShow
                )
            }
        }

    var `cameraPreferenceLambda`: @Composable (CameraPreference<Any>, MutableState<Boolean>) -> Unit =
        { cameraPreference, mutableState ->
        }

}
