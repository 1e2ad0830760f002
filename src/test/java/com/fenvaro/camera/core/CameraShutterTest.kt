package com.fenvaro.camera.core

import android.Manifest
import android.app.ActivityManager
import android.content.pm.ConfigurationInfo
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import com.fenvaro.camera.adorn.utils.CameraUtils
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera5.activity.MainCameraActivity
import mediaprovider.LocalMediaProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import java.io.File

/** The camera screen's shutter, through CooCamera on Robolectric's camera and the face-AR stand-in. */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class CameraShutterTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        shadowOf(app).grantPermissions(*CameraUtils.getCameraAudioPermissions(), Manifest.permission.ACCESS_MEDIA_LOCATION)
        Robolectric.setupContentProvider(LocalMediaProvider::class.java, MediaStore.AUTHORITY)
        // The camera screen needs OpenGL ES above 3.0.
        val activityManager = app.getSystemService(ActivityManager::class.java)
        shadowOf(activityManager).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30002 })
    }

    private fun until(what: String, check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue("no $what", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The camera screen once its viewfinder's surface is there and the preview runs. */
    private fun openCamera(): MainCameraActivity {
        val activity = Robolectric.buildActivity(MainCameraActivity::class.java).setup().get()
        activity.getSurfaceListener().onSurfaceTextureAvailable(SurfaceTexture(false), 1080, 1920)
        until("preview") { activity.getCamera()?.isPreviewing() == true }
        while (shadowOf(activity).nextStartedActivity != null) Unit
        return activity
    }

    /** The shutter (the capture after the flash cover) and the preview screen it opens. */
    private fun shoot(camera: MainCameraActivity): SaveVideoOrPhotoActivity {
        camera.viewModel().viewEvent.value!!.handle(ViewEvent.Retry)
        until("photo preview") { shadowOf(camera).peekNextStartedActivity() != null }
        val intent = shadowOf(camera).nextStartedActivity
        assertEquals(SaveVideoOrPhotoActivity::class.java.name, intent.component!!.className)
        assertTrue(File(intent.data!!.path!!).length() > 0)
        val preview = Robolectric.buildActivity(SaveVideoOrPhotoActivity::class.java, intent).setup().get()
        until("photo shown") { preview.findViewById<ImageView>(R.id.preview_detail_photo).drawable != null }
        return preview
    }

    private fun savedPhotos(): List<List<String?>> {
        val columns = arrayOf("_display_name", "mime_type", "relative_path")
        return app.contentResolver.query(MediaStore.Images.Media.getContentUri("external"), columns, null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) columns.indices.map { c.getString(it) } else null }.toList()
        }
    }

    @Test
    fun theShutterTakesAPhotoThatThePreviewSavesOrBackDeletes() {
        val camera = openCamera()

        val kept = shoot(camera)
        kept.findViewById<View>(R.id.preview_take_finish).performClick()
        until("save") { kept.isFinishing }
        val photos = savedPhotos()
        assertEquals(1, photos.size)
        assertTrue(photos[0][0]!!.matches(Regex("IMG_\\d{8}_\\d{9}\\.jpeg")))
        assertEquals(listOf("image/jpeg", "DCIM/Camera/"), photos[0].drop(1))

        val dropped = shoot(camera)
        val file = File(dropped.intent.data!!.path!!)
        dropped.onBackPressed()
        assertFalse(file.exists())
        assertEquals(photos, savedPhotos())
    }
}
