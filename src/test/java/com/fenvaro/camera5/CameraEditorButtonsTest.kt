/*
 * Drives the camera's Editor tab under Robolectric on a fixed 411 by 891 dp xxhdpi screen with
 * native graphics. Two coloured JPEGs and a video go into the media fixtures, the camera activity
 * opens, and the Editor tab is tapped through its Compose semantics bounds; each button's started
 * intent is then followed by hand. pick builds the picker from the camera's request and taps
 * photos and the next button. openEditor builds the editor from the request that follows and waits
 * for a fixture colour in its bitmap. For Edit the picker starts the editor itself, while for
 * Collage the picker's result goes back to the camera, which starts it. setUp grants permissions,
 * a GL version and the processing service's binder before any activity is built.
 */
package com.fenvaro.camera5

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import app.resources.ColorRes
import app.resources.ViewIds
import com.fenvaro.camera.adorn.utils.CameraUtils
import com.fenvaro.camera.ui.endCameraScreen
import com.fenvaro.camera5.activity.MainCameraActivity
import com.fenvaro.lib.photos.editor.EditorLaunch
import com.fenvaro.lib.photos.editor.EditorLaunch.hasColor
import com.fenvaro.lib.photos.editor.EditorLaunch.idleUntil
import com.fenvaro.lib.photos.editor.EditorLaunch.screen
import com.fenvaro.lib.photos.editor.EditorLaunch.tap
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.editor.view.CategoryFragment
import com.fenvaro.lib.photos.editor.widget.EditorView
import com.fenvaro.photos.gallery.simple.R as GalleryR
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity
import com.fenvaro.photos.imageprocs.ProcessingService
import mediaprovider.MediaFixtures
import mediaprovider.MediaFixtures.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity.IntentForResult
import java.io.File
import java.time.Duration

/**
 * The camera's Editor tab, as a user taps it on a phone's screen: each editor button opens the
 * picker on the device's photos, and the photos picked open the editor in the button's mode.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class CameraEditorButtonsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read once, so the fixtures' times keep fixed gaps: red is 2000 ms before now, blue 1000 ms
     * before now, and the clip is at now.
     */
    private val now = System.currentTimeMillis()
    /**
     * Kept for tearDown. It stays null when the test fails before the camera is built, and
     * endCameraScreen's null check allows that.
     */
    private var camera: Activity? = null

    @Before
    fun setUp() {
        MediaFixtures.setUp(app)
        // Grants each permission CameraUtils lists for camera and audio, so the camera activity
        // finds them already granted.
        shadowOf(app).grantPermissions(*CameraUtils.getCameraAudioPermissions())
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30002 })
        // The editor binds the processing service; it is handed the running service's binder.
        val service = Robolectric.buildService(ProcessingService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ProcessingService::class.java), service.onBind(null))
    }

    @After
    fun tearDown() {
        GalleryRepository.release()
        EditorLaunch.end()
        endCameraScreen(camera)
    }

    @Test
    fun editorTabButtonsPickPhotosAndOpenTheEditorOnThem() {
        val root = Environment.getExternalStorageDirectory()
        // Two photos and one video go in. The picker's check for exactly two items shows the video
        // is left out.
        MediaFixtures.add(app, File(root, "DCIM/Camera/red.jpg"), now - 2000, MediaFixtures.jpeg(Color.RED))
        MediaFixtures.add(app, File(root, "DCIM/Camera/blue.jpg"), now - 1000, MediaFixtures.jpeg(Color.BLUE))
        MediaFixtures.add(app, File(root, "Movies/clip.mp4"), now)
        // setup() takes the activity through create, start, resume and visible; also() stores it
        // for tearDown, while the local shadows the field.
        val camera = Robolectric.buildActivity(MainCameraActivity::class.java).setup().get().also { this.camera = it }
        // nextStartedActivityForResult removes the intent it returns, so this loop empties
        // whatever the camera started on its own. The next intent read is then the button's.
        while (shadowOf(camera).nextStartedActivityForResult != null) Unit
        // Runs every main-looper task due now, without moving the clock.
        idle()
        // The tab is a Compose node, found by its text in the semantics tree; tap is given its
        // window bounds.
        tap(camera, composeNode(camera, "Editor"))
        // Moves the looper clock on by one second and runs what becomes due, so delayed work
        // posted by the tap is done before the tab is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The user sees the tab's buttons (drawing lays out the views the composition hosts).
        screen(camera, "camera-editor-tab")

        // Edit: one photo, the editor in single mode, started from the picker.
        tap(camera, textView(camera, "Edit"))
        // Request code 114 and one photo. The picker then starts the editor itself, so the
        // picker's own started intent is read.
        val single = pick(shadowOf(camera).nextStartedActivityForResult, 114, 1)
        val singleEditor = openEditor(shadowOf(single).nextStartedActivityForResult, "single")
        // The white style's tool strip: titles readable on its white background.
        val strip = singleEditor.supportFragmentManager.fragments.filterIsInstance<CategoryFragment>().single().requireView()
        // Takes the first two laid-out rows of the category list. getChildAt returns null if fewer
        // than two are shown, and the chain then throws.
        val titles = strip.findViewById<RecyclerView>(ViewIds.categoryList).run { (0..1).map { getChildAt(it).findViewById<TextView>(ViewIds.itemTitle) } }
        assertNotEquals(Color.WHITE, titles[0].currentTextColor)
        // Each title stands apart from the next.
        val (first, second) = titles.map { IntArray(2).apply { it.getLocationInWindow(this) }[0] }
        // The first title's right edge must lie strictly left of where the second starts. With the
        // first at x 20 and width 100, the second must begin past 120.
        assertTrue(first + titles[0].width < second)
        // The toolbar's SAVE is drawn in the style's colour on its light bar.
        val save = singleEditor.findViewById<View>(ViewIds.menuSave)
        // SAVE is drawn into a bitmap of its own size. createBitmap throws if the view was laid
        // out with zero width or height.
        val drawn = Bitmap.createBitmap(save.width, save.height, Bitmap.Config.ARGB_8888).also { save.draw(Canvas(it)) }
        assertTrue(drawn.hasColor(singleEditor.getColor(ColorRes.whiteThemeColor)))
        screen(singleEditor, "editor-single")

        // Collage: two photos, handed back to the camera, which opens the editor on both.
        tap(camera, textView(camera, "Collage"))
        // Kept because receiveResult below needs this same request intent.
        val request = shadowOf(camera).nextStartedActivityForResult
        val collage = pick(request, 115, 2)
        // Delivers the picker's result code and intent to the camera as the answer to that
        // request, as finishing the picker would.
        shadowOf(camera).receiveResult(request.intent, shadowOf(collage).resultCode, shadowOf(collage).resultIntent)
        val collageEditor = openEditor(shadowOf(camera).nextStartedActivityForResult, "collage")
        val shown = collageEditor.findViewById<EditorView>(ViewIds.editor_view)
        // Waits until the collage's bitmap holds both fixture colours. The next line asserts the
        // same, so the test fails there if the wait ends without it.
        idleUntil { shown.finalBitmap.run { hasColor(Color.RED) && hasColor(Color.BLUE) } }
        shown.finalBitmap.run { assertEquals(true, hasColor(Color.RED) && hasColor(Color.BLUE)) }
        screen(collageEditor, "editor-collage")
    }

    /** The picker as [request] opens it: it lists the photos alone, and [count] of them are picked. */
    private fun pick(request: IntentForResult, code: Int, count: Int): Activity {
        // The request must name the picker and the expected code. The picker is then built from
        // that very intent, so it gets the extras the button set.
        assertEquals(CGallerySelectActivity::class.java.name, request.intent.component!!.className)
        assertEquals(code, request.requestCode)
        val picker = Robolectric.buildActivity(CGallerySelectActivity::class.java, request.intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(GalleryR.id.recyclerView)
        // Waits until the adapter holds two items and both rows are laid out, because
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        waitFor { grid.adapter?.itemCount == 2 && grid.childCount == 2 }
        assertEquals(2, grid.adapter!!.itemCount)
        // Ticks the select boxes of the first count positions: position 0 for Edit, positions 0
        // and 1 for Collage.
        for (i in 0 until count) {
            tap(picker, grid.findViewHolderForAdapterPosition(i)!!.itemView.findViewById(GalleryR.id.select_box_view))
        }
        tap(picker, picker.findViewById(GalleryR.id.cgallery_select_multi_next))
        return picker
    }

    /**
     * Checks the editor request's class, its code 121 and its key_editor_type extra against mode.
     * It then builds the editor from that intent through EditorLaunch and waits until the final
     * bitmap shows red or blue, meaning a picked photo has loaded.
     */
    private fun openEditor(request: IntentForResult, mode: String): PhotoEditorActivity {
        assertEquals(PhotoEditorActivity::class.java.name, request.intent.component!!.className)
        assertEquals(121, request.requestCode)
        assertEquals(mode, request.intent.getStringExtra("key_editor_type"))
        val editor = EditorLaunch.build(request.intent).setup().get()
        val shown = editor.findViewById<EditorView>(ViewIds.editor_view)
        idleUntil { shown.finalBitmap.hasColor(Color.RED) || shown.finalBitmap.hasColor(Color.BLUE) }
        assertEquals(true, shown.finalBitmap.hasColor(Color.RED) || shown.finalBitmap.hasColor(Color.BLUE))
        return editor
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Walks depth-first, parent before children, and returns the first shown TextView whose text
     * matches exactly. first throws NoSuchElementException if none does.
     */
    private fun textView(activity: Activity, text: String): View =
        views(activity.window.decorView).first { it is TextView && it.isShown && it.text.toString() == text }

    /**
     * Lists every view under view in pre-order, with the view itself first.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Takes the first Compose host in the view tree and searches its unmerged semantics
     * depth-first for the first node with a Text entry equal to text. It returns that node's
     * bounds in window coordinates; !! fails the test if no node matches.
     */
    private fun composeNode(activity: Activity, text: String): RectF {
        val owner = views(activity.window.decorView).filterIsInstance<ViewRootForTest>().first()
        fun find(node: SemanticsNode): SemanticsNode? =
            if (node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true) node
            else node.children.firstNotNullOfOrNull { find(it) }
        val bounds = find(owner.semanticsOwner.unmergedRootSemanticsNode)!!.boundsInWindow
        return RectF(bounds.left, bounds.top, bounds.right, bounds.bottom)
    }
}
