/*
 * Turns a raw pixel buffer into an ARGB_8888 bitmap named from the current time. For picture
 * preview it passes the bitmap with a media intent to handleCapturedBitmap; otherwise it saves a
 * JPEG, then re-enables capture and unfreezes the preview.
 */
package com.fenvaro.camera.core

import android.graphics.Bitmap
import android.os.Build
import util.TextUtilsHelper
import java.nio.ByteBuffer

internal suspend fun CameraActivity.saveFrameBitmapJob(
    width: Int,
    height: Int,
    data: ByteBuffer,
    isOpenCameraAndPicturePreview: Boolean,
) {
    // Any failure is printed, and the capture controls are then re-enabled.
    try {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            // The buffer must hold at least width*height*4 bytes, for example 8,294,400 for
            // 1080x1920; a shorter buffer throws and lands in the catch.
            copyPixelsFromBuffer(data)
        }
        val date = System.currentTimeMillis()
        val displayName = TextUtilsHelper.createJpegName(date)
        val extension = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            CameraActivity.getOutputDirectory()
        } else {
            CameraActivity.getOutputDirectory()
        }

        // On this path the capture and freeze flags are left for handleCapturedBitmap's side to
        // manage.
        if (isOpenCameraAndPicturePreview) {
            val intent = buildMediaIntent(date, displayName, extension)
            handleCapturedBitmap(bitmap, intent)
        } else {
            getImageSaver().saveImage(
                bitmap,
                extension,
                displayName,
                date,
                null,
                0,
                captureOptions,
                contentResolver,
                "jpeg"
            )
            cameraUiListener.setCaptureEnabled(true)
            cameraUiListener.setPreviewFrozen(false)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        cameraUiListener.setCaptureEnabled(true)
        cameraUiListener.setPreviewFrozen(false)
    }
}
