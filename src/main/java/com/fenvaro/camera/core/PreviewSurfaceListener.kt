/*
 * Connects the TextureView's surface lifecycle to the camera activity and the FaceAr singleton.
 * Availability and resizes record the preview bounds and mark the preview available, enabling the
 * camera preview only when the camera is already open. Destruction clears availability and
 * detaches FaceAr's surface.
 */
package com.fenvaro.camera.core

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import com.fenvaro.camera.facear.FaceAr

class PreviewSurfaceListener(
    private val activity: CameraActivity,
) : TextureView.SurfaceTextureListener {
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // The rect always starts at the origin, so a 1080x1920 surface gives (0, 0, 1080, 1920).
        activity.getPreviewRect().set(0, 0, width, height)
        val faceAr = FaceAr.getInstance()
        faceAr.setSurface(Surface(surface))
        activity.setPreviewAvailable(true)
        if (activity.isCameraOpened()) {
            activity.getCamera()?.setPreviewEnabled(true)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        activity.getPreviewRect().set(0, 0, width, height)
        activity.setPreviewAvailable(true)
        if (activity.isCameraOpened()) {
            // The UI is flagged as resizing before preview is re-enabled.
            activity.cameraUiListener.setResizing(true)
            activity.cameraUiListener.setPreviewActive(true)
            activity.getCamera()?.setPreviewEnabled(true)
        }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        activity.setPreviewAvailable(false)
        activity.cameraUiListener.setPreviewActive(false)
        val faceAr = FaceAr.getInstance()
        faceAr.setSurface(null)
        // Returning true lets TextureView release the SurfaceTexture itself after this call.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }
}
