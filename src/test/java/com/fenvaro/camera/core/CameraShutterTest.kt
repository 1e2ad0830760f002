package com.fenvaro.camera.core

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ConfigurationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.media.MediaFormat
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.core.content.FileProvider
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.layer.SingleImageLayer
import app.recorder.RecorderState
import com.fenvaro.camera.adorn.utils.CameraUtils
import com.fenvaro.camera.ui.endCameraScreen
import com.fenvaro.camera5.activity.MainCameraActivity
import com.fenvaro.lib.photos.editor.EditorLaunch
import com.fenvaro.lib.photos.editor.EditorLaunch.tap
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import mediaprovider.LocalMediaProvider
import mediaprovider.MediaFixtures
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * The camera screen's shutter in the photo and video tabs, tapped as a finger does, through
 * CooCamera on Robolectric's camera, the face-AR stand-in and the segment recorder; then the
 * preview screen it opens, whose controls are tapped the same way.
 */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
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
        // FileProvider keeps each authority's folders in a static cache, which outlives one test's folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Leaving the screen closes the camera and the face-AR engine's texture. Its composition goes
     * and Compose's queued work runs out before the looper is reset (Compose's main dispatcher
     * would wait for it in every later test); the gallery the screen set up goes too.
     */
    @After
    fun closeCamera() {
        endCameraScreen(screen?.pause()?.stop()?.get())
        GalleryRepository.release()
        EditorLaunch.end()
    }

    /** The looper and its clock run (a countdown set by an earlier test runs out too) until [check] holds. */
    private fun until(what: String, check: () -> Boolean) {
        MediaFixtures.waitFor(check)
        assertTrue("no $what", check())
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

    /** Taps the camera screen's control of that text or content description. */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun tap(activity: Activity, label: String) {
        val root = composeRoot(activity.window.decorView)!!
        root.measureAndLayoutForTest()
        val node = all(root.semanticsOwner.unmergedRootSemanticsNode).first {
            label in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() ||
                it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { text -> text.text == label }
        }
        node.boundsInWindow.run { tap(activity, RectF(left, top, right, bottom)) }
    }

    /** Taps the middle of a view of the preview screen, which a user sees there. */
    private fun tap(activity: Activity, id: Int) {
        val view = activity.findViewById<View>(id)
        assertTrue(view.isShown && view.width > 0 && view.height > 0)
        tap(activity, view)
    }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    private fun composeRoot(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) composeRoot(view.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * The preview screen that the camera screen has just started, over the camera screen, which
     * pauses under it as on a device.
     */
    private fun previewScreen(camera: MainCameraActivity): ActivityController<SaveVideoOrPhotoActivity> {
        until("preview screen") { shadowOf(camera).peekNextStartedActivity() != null }
        val intent = shadowOf(camera).nextStartedActivity
        assertEquals(SaveVideoOrPhotoActivity::class.java.name, intent.component!!.className)
        screen!!.pause().stop()
        return Robolectric.buildActivity(SaveVideoOrPhotoActivity::class.java, intent).setup().windowFocusChanged(true)
    }

    /** The shutter and the photo's preview screen, the photo shown. */
    private fun shoot(camera: MainCameraActivity): ActivityController<SaveVideoOrPhotoActivity> {
        tap(camera, "Shutter")
        val preview = previewScreen(camera)
        assertTrue(File(preview.get().intent.data!!.path!!).length() > 0)
        until("photo shown") { preview.get().findViewById<ImageView>(R.id.preview_detail_photo).drawable != null }
        return preview
    }

    /** The preview screen has closed: the camera screen is back, its preview running again. */
    private fun backToCamera(preview: ActivityController<SaveVideoOrPhotoActivity>, camera: MainCameraActivity) {
        assertTrue(preview.get().isFinishing)
        preview.pause().stop().destroy()
        screen!!.restart().resume()
        until("preview again") { camera.getCamera()?.isPreviewing() == true }
    }

    /**
     * Taps the preview's share, with an app there that takes [type]: the chooser offers the file
     * through the FileProvider's content Uri, with a read grant.
     */
    private fun shareFrom(preview: Activity, type: String) {
        val target = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.share"; name = "ShareActivity" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType(type), target)
        tap(preview, R.id.preview_share_layout)
        val chooser = shadowOf(preview).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val shared = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://${app.packageName}.fileProvider", "${shared.scheme}://${shared.authority}")
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val file = File(preview.intent.data!!.path!!)
        assertArrayEquals(file.readBytes(), app.contentResolver.openInputStream(shared)!!.use { it.readBytes() })
    }

    private fun saved(collection: Uri): List<List<String?>> {
        val columns = arrayOf("_display_name", "mime_type", "relative_path")
        return app.contentResolver.query(collection, columns, null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) columns.indices.map { c.getString(it) } else null }.toList()
        }
    }

    @Test
    fun twoPhotosInARowAreSavedFromTheirPreviewAndBackDeletesAThird() {
        val camera = openCamera()
        val photos = MediaStore.Images.Media.getContentUri("external")
        repeat(2) {
            val kept = shoot(camera)
            tap(kept.get(), R.id.preview_take_finish)
            until("save") { kept.get().isFinishing }
            backToCamera(kept, camera)
        }
        val two = saved(photos)
        assertEquals(2, two.size)
        for (photo in two) {
            assertTrue(photo[0]!!.matches(Regex("IMG_\\d{8}_\\d{9}\\.jpeg")))
            assertEquals(listOf("image/jpeg", "DCIM/Camera/"), photo.drop(1))
        }

        val dropped = shoot(camera)
        val file = File(dropped.get().intent.data!!.path!!)
        tap(dropped.get(), R.id.preview_back_layout)
        assertFalse(file.exists())
        assertEquals(two, saved(photos))
    }

    @Test
    fun withThePreviewOffEachTapOfTheShutterSavesAPhoto() {
        val camera = openCamera()
        val store = camera.getPreferenceStore()!!
        store.putBoolean("pref_camera_and_picture_preview", false)
        until("preview off") { !store.getBoolean("pref_camera_and_picture_preview", true) }
        try {
            val photos = MediaStore.Images.Media.getContentUri("external")
            for (count in 1..2) {
                tap(camera, "Shutter")
                until("photo $count") { saved(photos).size == count }
            }
            assertEquals(null, shadowOf(camera).nextStartedActivity)
        } finally {
            // The preferences outlive one test's application.
            store.putBoolean("pref_camera_and_picture_preview", true)
            until("preview on") { store.getBoolean("pref_camera_and_picture_preview", false) }
        }
    }

    @Test
    fun thePreviewSharesThePhotoAndOpensItInTheEditorThroughTheFileProvider() {
        val preview = shoot(openCamera()).get()
        shareFrom(preview, "image/*")

        tap(preview, R.id.preview_edit_layout)
        val edit = shadowOf(preview).nextStartedActivityForResult
        assertEquals(PhotoEditorActivity::class.java.name, edit.intent.component!!.className)
        assertEquals("single", edit.intent.getStringExtra("key_editor_type"))
        val editor = EditorLaunch.open(preview, edit.intent)
        val layer = editor.itemProvider as SingleImageLayer
        EditorLaunch.idleUntil { layer.resultBitmap != null }
        assertEquals(600, layer.resultBitmap.width)
        assertEquals(800, layer.resultBitmap.height)
    }

    @Test
    fun theGalleryCallbackOpensAFileInAViewerThroughTheFileProvider() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val photo = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg")
        photo.parentFile!!.mkdirs()
        photo.writeBytes(ByteArray(8))
        GalleryActionHandler().onMediaAction(activity, null, photo.path, "image/jpeg", 0)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content", view.data!!.scheme)
    }

    @Test
    fun theManifestDeclaresEachPermissionTheCameraAsksFor() {
        val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!.toSet()
        val asked = CameraUtils.getCameraAudioPermissions().toList() + CameraUtils.getCameraStoragePermissions() + Manifest.permission.ACCESS_MEDIA_LOCATION
        assertEquals(emptyList<String>(), asked.filter { it !in declared })
    }

    @Test
    fun aVideoRecordedPausedResumedAndStoppedFromTheShutterIsSharedAndSaved() {
        val camera = openCamera()
        tap(camera, "Video")
        assertEquals(HomeTab.Video, camera.viewModel().shutterMode.value)
        val segments = { camera.getExternalFilesDir(null)!!.listFiles { f -> f.name.endsWith(".mp4") }!! }
        // A recording paused and then left with back is dropped.
        tap(camera, "Shutter")
        until("recording") { RecorderState.isRecording() }
        tap(camera, "Shutter")
        until("pause") { RecorderState.isPaused() }
        camera.onBackPressed()
        until("recording dropped") { RecorderState.isIdle() && segments().isEmpty() }

        tap(camera, "Shutter")
        until("recording") { RecorderState.isRecording() }
        Thread.sleep(300)
        tap(camera, "Shutter")
        until("pause") { RecorderState.isPaused() }
        tap(camera, "Shutter")
        until("resumed recording") { RecorderState.isRecording() }
        Thread.sleep(300)
        tap(camera, "Shutter")
        until("pause again") { RecorderState.isPaused() && camera.viewModel().recordCodec.value == true }

        // Robolectric's muxer writes the samples only: the segments' tracks are told to its extractor.
        assertEquals(2, segments().size)
        for (segment in segments()) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(segment.path), MediaFormat.createVideoFormat("video/avc", 1080, 1920), ByteArray(64) { 1 })
        }
        // The stop button beside the shutter while the recording is paused.
        tap(camera, "Camera Switch")
        val preview = previewScreen(camera).get()
        assertTrue(preview.intent.getBooleanExtra("isVideo", false))
        assertEquals(null, shadowOf(camera).nextStartedActivity)
        shareFrom(preview, "video/*")
        tap(preview, R.id.preview_take_finish)
        until("save") { preview.isFinishing }

        val videos = saved(MediaStore.Video.Media.getContentUri("external"))
        assertEquals(1, videos.size)
        assertTrue(videos[0][0]!!.matches(Regex("VIDEO_\\d{8}_\\d{9}\\.mp4")))
        assertEquals(listOf("video/mp4", "DCIM/Camera/"), videos[0].drop(1))
    }
}
