package com.fenvaro.camera.core

import android.Manifest
import android.app.ActivityManager
import android.content.pm.ConfigurationInfo
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import app.recorder.RecorderState
import com.fenvaro.camera.adorn.utils.CameraUtils
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera5.activity.MainCameraActivity
import mediaprovider.LocalMediaProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * The camera screen's shutter in the photo and video tabs, through CooCamera on Robolectric's
 * camera, the face-AR stand-in and the segment recorder.
 */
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

    /** Leaving the screen closes the camera and the face-AR engine's texture. */
    @After
    fun closeCamera() {
        screen?.pause()?.stop()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun until(what: String, check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue("no $what", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private var screen: ActivityController<MainCameraActivity>? = null

    /** The camera screen once its viewfinder's surface is there and the preview runs. */
    private fun openCamera(): MainCameraActivity {
        val activity = Robolectric.buildActivity(MainCameraActivity::class.java).setup().also { screen = it }.get()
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

    private fun saved(collection: Uri): List<List<String?>> {
        val columns = arrayOf("_display_name", "mime_type", "relative_path")
        return app.contentResolver.query(collection, columns, null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) columns.indices.map { c.getString(it) } else null }.toList()
        }
    }

    @Test
    fun theShutterTakesAPhotoThatThePreviewSavesOrBackDeletes() {
        val camera = openCamera()

        val kept = shoot(camera)
        kept.findViewById<View>(R.id.preview_take_finish).performClick()
        until("save") { kept.isFinishing }
        val photos = saved(MediaStore.Images.Media.getContentUri("external"))
        assertEquals(1, photos.size)
        assertTrue(photos[0][0]!!.matches(Regex("IMG_\\d{8}_\\d{9}\\.jpeg")))
        assertEquals(listOf("image/jpeg", "DCIM/Camera/"), photos[0].drop(1))

        val dropped = shoot(camera)
        val file = File(dropped.intent.data!!.path!!)
        dropped.onBackPressed()
        assertFalse(file.exists())
        assertEquals(photos, saved(MediaStore.Images.Media.getContentUri("external")))
    }

    @Test
    fun aVideoRecordedPausedResumedAndStoppedIsSavedTheSameWay() {
        val camera = openCamera()
        val ui = camera.viewModel()
        ui.updateShutterMode(HomeTab.Video)
        ui.updateStartVideo(true)
        until("recording") { RecorderState.isRecording() }
        Thread.sleep(300)
        ui.setRecordState(RecordState.Paused)
        until("pause") { RecorderState.isPaused() }
        ui.updateStartVideo(true)
        until("resumed recording") { RecorderState.isRecording() }
        Thread.sleep(300)

        // Robolectric's muxer writes the samples only: the segments' tracks are told to its extractor.
        val segments = camera.getExternalFilesDir(null)!!.listFiles { f -> f.name.endsWith(".mp4") }!!
        assertEquals(2, segments.size)
        for (segment in segments) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(segment.path), MediaFormat.createVideoFormat("video/avc", 1080, 1920), ByteArray(64) { 1 })
        }
        ui.setRecordState(RecordState.Idle)
        until("video preview") { shadowOf(camera).peekNextStartedActivity() != null }
        val intent = shadowOf(camera).nextStartedActivity
        assertTrue(intent.getBooleanExtra("isVideo", false))
        val preview = Robolectric.buildActivity(SaveVideoOrPhotoActivity::class.java, intent).setup().get()
        preview.findViewById<View>(R.id.preview_take_finish).performClick()
        until("save") { preview.isFinishing }

        val videos = saved(MediaStore.Video.Media.getContentUri("external"))
        assertEquals(1, videos.size)
        assertTrue(videos[0][0]!!.matches(Regex("VIDEO_\\d{8}_\\d{9}\\.mp4")))
        assertEquals(listOf("video/mp4", "DCIM/Camera/"), videos[0].drop(1))
    }
}
