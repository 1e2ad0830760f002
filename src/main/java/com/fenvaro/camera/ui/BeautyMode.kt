/*
 * Defines the selectable beauty adjustments, pairing each with icon and title ids, an English
 * content description and a default strength.
 */
package com.fenvaro.camera.ui

import com.fenvaro.camera.core.CameraIcons
import com.fenvaro.camera.core.CameraStrings

enum class BeautyMode(
    val icon: Int,
    val titleId: Int,
    val contentDescription: String,
    val defaultValue: Float
) {
    /**
     * Every mode starts at the same default, 0.4.
     */
    Automatic(CameraIcons.beautyAuto, CameraStrings.beautyAuto, "Auto", 0.4f),
    FaceSlim(CameraIcons.beautyFaceSlim, CameraStrings.beautyFaceSlim, "Face Slim", 0.4f),
    Smooth(CameraIcons.beautySmooth, CameraStrings.beautySmooth, "Skin Smooth", 0.4f),
    EyeMagnify(CameraIcons.beautyEyeMagnify, CameraStrings.beautyEyeMagnify, "Eye Magnify", 0.4f),
    SkinColor(CameraIcons.beautySkinColor, CameraStrings.beautySkinColor, "Skin Color", 0.4f)
}
