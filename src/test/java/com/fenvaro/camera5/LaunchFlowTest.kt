/*
 * Checks that the manifest's application is MainApplication. It then walks LaunchActivity's
 * privacy link and continue button by reading the intent each click starts, and builds
 * MainCameraActivity from the continue intent. The camera screen is given a GL ES version and a
 * back camera, and its TextureView's listener is handed a surface by hand; the test then polls
 * until the camera previews. showScreen prints the shown texts of views and Compose semantics and
 * saves a PNG under target/screens. A second launch checks that the notice is skipped, and the
 * @After cancels WorkManager's queued work and ends the camera screen through the stored field.
 */
package com.fenvaro.camera5

import android.app.Activity
import android.app.ActivityManager
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.fenvaro.camera.ui.endCameraScreen
import com.fenvaro.camera5.activity.LaunchActivity
import com.fenvaro.camera5.activity.MainCameraActivity
import androidx.work.WorkManager
import net.fenvaro.android.xmlparser.PrivacyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start: the manifest's Application, then the launcher activity through the launch flow to the
 * camera screen. Also the README's start command: it prints the visible text of each screen it
 * reaches and saves a picture of it under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MainApplication::class)
class LaunchFlowTest {
    private var camera: Activity? = null

    @Test
    fun launchGoesThroughThePrivacyNoticeToTheCameraScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is MainApplication)

        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val texts = showScreen("launch", launch)
        assertTrue(texts.isNotEmpty())
        launch.findViewById<View>(R.id.launch_privacy_link).performClick()
        // Each nextStartedActivity call removes the intent it returns. This read gets the link's
        // intent, and the later read gets the continue button's.
        val privacy = shadowOf(launch).nextStartedActivity
        assertEquals(PrivacyActivity::class.java.name, privacy.component!!.className)
        assertEquals("https://privacy.example/camera-policy", privacy.getStringExtra("url"))
        launch.findViewById<View>(R.id.launch_continue).performClick()
        val next = shadowOf(launch).nextStartedActivity
        assertEquals(MainCameraActivity::class.java.name, next.component!!.className)
        // Continue both starts the camera screen and finishes the launch screen.
        assertTrue(launch.isFinishing)

        // The camera screen needs a device with GL ES above 3.0.
        shadowOf(launch.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30002 })
        // Robolectric's camera; its TextureView never gets a surface, so the viewfinder's listener is
        // handed one as the view would.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        // Built from the continue intent, so the camera screen gets whatever extras the launch
        // screen put in it.
        val screen = Robolectric.buildActivity(MainCameraActivity::class.java, next).setup()
        val camera = screen.get().also { this.camera = it }
        ShadowLooper.idleMainLooper()
        // The first TextureView in a depth-first walk; !! fails the test if the screen has none.
        val viewfinder = viewfinder(camera.window.decorView)!!
        viewfinder.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), 1080, 1920)
        // Runs at most 100 rounds of idling the main looper and sleeping 50 ms, about five
        // seconds, and skips the work once the camera reports previewing. The assertion below
        // fails if it never does.
        repeat(100) { if (camera.getCamera()?.isPreviewing() != true) { ShadowLooper.idleMainLooper(); Thread.sleep(50) } }
        assertTrue(camera.getCamera()!!.isPreviewing())
        assertTrue(showScreen("camera", camera).containsAll(listOf("Photo", "Video")))
        // Pauses and stops the camera screen before the second launch is built.
        screen.pause().stop()

        // A later start goes straight on.
        val again = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // Once continue has been tapped, a new launch has no notice view and starts the camera
        // screen at once.
        assertNull(again.findViewById<View>(R.id.launch_notice))
        assertEquals(MainCameraActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    /** The app's start queues its config downloads, which must not reach later tests' servers, and leaves its camera screen. */
    @After
    fun endTheStartsDownloadsAndScreen() {
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork()
        endCameraScreen(camera)
    }

    /**
     * Prints the screen's shown texts and saves a PNG of the decor view only when it is laid out,
     * since createBitmap throws on a zero size. The directory is relative to the working
     * directory.
     */
    private fun showScreen(name: String, activity: Activity): List<String> {
        val root = activity.window.decorView
        val texts = mutableListOf<String>()
        collectText(root, texts)
        println("== screen $name (${activity.javaClass.simpleName})")
        texts.forEach { println("   $it") }
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val dir = File("target/screens").apply { mkdirs() }
            File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        return texts
    }

    /**
     * Returns the first TextureView under view in depth-first order, or null.
     */
    private fun viewfinder(view: View): TextureView? {
        if (view is TextureView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) viewfinder(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun collectText(view: View, out: MutableList<String>) {
        // isShown is false when the view or any ancestor is hidden, so a hidden group's whole
        // subtree is skipped.
        if (!view.isShown) return
        // A Compose host's texts live in its semantics, so they are read there, before its child
        // views.
        if (view is ViewRootForTest) collectText(view.semanticsOwner.unmergedRootSemanticsNode, out)
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collectText(view.getChildAt(i), out)
    }

    private fun collectText(node: SemanticsNode, out: MutableList<String>) {
        // Text entries go in as written and content descriptions in brackets, so a node described
        // as Flash adds [Flash]. Children follow in order.
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "[$it]" }
        node.children.forEach { collectText(it, out) }
    }
}
