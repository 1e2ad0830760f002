package com.fenvaro.camera5

import android.app.Activity
import android.app.ActivityManager
import android.content.pm.ConfigurationInfo
import android.os.Bundle
import android.content.Intent
import android.net.Uri
import com.fenvaro.camera.adorn.utils.CameraUtils
import com.fenvaro.camera5.activity.MainCameraActivity
import com.fenvaro.photos.gallery.simple.GalleryLauncher
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The camera's editor buttons: with no interstitial shown, each opens the picker with its request
 * code, and the picked images open the editor in the button's mode.
 */
@RunWith(RobolectricTestRunner::class)
class CameraEditorButtonsTest {

    @Test
    fun eachEditorButtonPicksImagesAndOpensTheEditorInItsMode() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*CameraUtils.getCameraAudioPermissions())
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30002 })
        val activity = Robolectric.buildActivity(MainCameraActivity::class.java).setup().get()
        val camera = shadowOf(activity)
        while (camera.nextStartedActivityForResult != null) Unit
        val buttons = activity.cameraCallbacks!!
        val modes = listOf(
            Triple(buttons::onPreviewReady, 114, "single"),
            Triple(buttons::onRecordingStopped, 115, "collage"),
            Triple(buttons::onFlashChanged, 116, "free"),
            Triple(buttons::onCaptureDone, 117, "poster"),
            Triple(buttons::onFaceDetected, 119, "splicing"),
        )
        val picked = arrayListOf(Uri.parse("file:///sdcard/DCIM/Camera/a.jpg"), Uri.parse("file:///sdcard/DCIM/Camera/b.jpg"))
        for ((press, requestCode, mode) in modes) {
            press()
            val empty = camera.nextStartedActivityForResult
            assertEquals(CGallerySelectActivity::class.java.name, empty.intent.component!!.className)
            assertEquals(requestCode, empty.requestCode)
            camera.receiveResult(empty.intent, Activity.RESULT_OK, Intent())
            assertNull(camera.nextStartedActivityForResult)

            press()
            val picker = camera.nextStartedActivityForResult
            camera.receiveResult(picker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("key-select-uris", picked))
            val editor = camera.nextStartedActivityForResult
            assertEquals("com.fenvaro.lib.photos.editor.PhotoEditorActivity", editor.intent.component!!.className)
            assertEquals(121, editor.requestCode)
            assertEquals(mode, editor.intent.getStringExtra("key_editor_type"))
            assertEquals(picked, editor.intent.getParcelableArrayListExtra<Uri>("extra-image-uris"))
        }

        // The picker opened from the camera hands its picks to the camera's gallery handler instead.
        val pageInfo = Bundle().apply { putInt("ARG_REQUEST_CODE", 114) }
        GalleryLauncher.getInstance().galleryCallback!!.onMediaPicked(activity, picked, null, null, pageInfo)
        val single = camera.nextStartedActivityForResult
        assertEquals(121, single.requestCode)
        assertEquals("single", single.intent.getStringExtra("key_editor_type"))
    }
}
