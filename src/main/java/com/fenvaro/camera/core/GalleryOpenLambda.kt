/*
 * Launches the gallery with the activity's application each time it is invoked; the Boolean
 * argument is not read.
 */
package com.fenvaro.camera.core

import com.fenvaro.photos.gallery.simple.GalleryLauncher

internal class GalleryOpenLambda(
    private val activity: CameraActivity,
) : Function1<Boolean, Unit> {
    override fun invoke(result: Boolean) {
        GalleryLauncher.getInstance().launch(activity.application)
    }
}
