package com.fenvaro.camera.ui

import com.fenvaro.lib.cameracompat.preferences.CameraPreference

/**
 * Do-nothing preference handler; the preference passed in is left untouched.
 */
private object PreferenceNoOpCallback : (CameraPreference<Any>) -> Unit {
    override fun invoke(it: CameraPreference<Any>) {}
}
