package com.fenvaro.camera.ui

import android.app.Activity
import android.view.ViewGroup
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper

/**
 * Ends [camera]'s screen after a test: its composition goes and Compose's queued work runs out. Work
 * still queued when the looper is reset would leave Compose's main dispatcher waiting for it in every
 * later test.
 */
fun endCameraScreen(camera: Activity?) {
    camera?.findViewById<ViewGroup>(android.R.id.content)?.removeAllViews()
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
}
