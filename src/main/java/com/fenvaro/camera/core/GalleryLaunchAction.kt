/*
 * Launches the gallery through the shared GalleryLauncher instance, passing the camera activity's
 * application.
 */
package com.fenvaro.camera.core

import com.fenvaro.photos.gallery.simple.GalleryLauncher

internal class GalleryLaunchAction(
    private val activity: CameraActivity,
) : Function0<Unit> {
    override fun invoke() {
        GalleryLauncher.getInstance().launch(activity.application)
    }
}
