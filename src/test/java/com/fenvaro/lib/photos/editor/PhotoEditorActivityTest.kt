/*
 * Starts the editor activity through EditorLaunch in single, collage, free, poster and splicing
 * modes and checks what it shows, how back leaves it and what save writes. startSingle stores the
 * started photo's Uri in the uri field, so the single-mode test can compare the layer's preview
 * against it. The save tests set up media fixtures, wait out the save throttle, trigger save, and
 * wait until a SaveResultFragment holds an imageUri. They then decode the saved image through the
 * content resolver.
 */
package com.fenvaro.lib.photos.editor

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.util.JsonWriter
import android.view.MotionEvent
import android.view.View
import app.editor.EditorCallback
import app.layer.EditState
import app.layer.PosterLayer
import app.layer.SingleImageLayer
import app.resources.ViewIds
import com.fenvaro.lib.photos.editor.EditorLaunch.hasColor
import com.fenvaro.lib.photos.editor.EditorLaunch.idleUntil
import com.fenvaro.lib.photos.editor.EditorLaunch.png
import com.fenvaro.lib.photos.editor.EditorLaunch.screen
import com.fenvaro.lib.photos.editor.EditorLaunch.start
import com.fenvaro.lib.photos.editor.EditorLaunch.tap
import com.fenvaro.lib.photos.editor.view.EditorDialog
import com.fenvaro.lib.photos.editor.view.SaveResultFragment
import com.fenvaro.lib.photos.editor.widget.EditorView
import java.io.StringWriter
import java.time.Duration
import mediaprovider.MediaFixtures
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditorActivityTest {

    @After
    fun endEditors() = EditorLaunch.end()

    /**
     * Only startSingle assigns this; the collage tests keep their Uris in local lists.
     */
    private lateinit var uri: Uri

    /** Starts the editor in single mode on a 60 x 40 red photo, as the builder sends it. */
    private fun startSingle(): PhotoEditorActivity {
        val launcher = EditorLaunch.launcher()
        uri = png(launcher, "single.png", Color.RED)
        return start(launcher, arrayListOf(uri), "single")
    }

    @Test
    fun singleModeOpensThePhotoItWasStartedWith() {
        val editor = startSingle()
        assertEquals(EditorCallback.CropMode.Single, editor.layoutMode)
        val layer = editor.itemProvider as SingleImageLayer
        // The preview's uri must be the exact Uri the editor was started with.
        assertEquals(uri, layer.createPreview().uri)

        // The photo is decoded off the main thread and handed to the layer.
        idleUntil { layer.resultBitmap != null }
        val shown = layer.resultBitmap
        assertNotNull(shown)
        assertEquals(60, shown!!.width)
        assertEquals(40, shown.height)
        assertEquals(Color.RED, shown.getPixel(30, 20))
    }

    @Test
    fun backAfterATouchAsksThroughTheExitDialogAndReturnsOk() {
        val editor = startSingle()
        // A touch comes before back; the test expects back to ask through an EditorDialog rather
        // than finish at once.
        editor.onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        editor.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is EditorDialog && dialog.isShowing)
        dialog.findViewById<View>(ViewIds.dialog_confirm_layout).performClick()
        // Runs the work posted by the confirm click, so the finish and result are in place before
        // they are asserted.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        // After a confirmed exit dialog, the result extra names onBackPressed as the way out.
        assertEquals("onBackPressed", shadowOf(editor).resultIntent.getStringExtra("key_go_home_type"))
    }

    @Test
    fun saveWritesThePhotoThroughTheMediaProviderAndReturnsItsUri() {
        MediaFixtures.setUp(RuntimeEnvironment.getApplication())
        val editor = startSingle()
        idleUntil { (editor.itemProvider as SingleImageLayer).resultBitmap != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the save button's 500 ms throttle
        editor.onMenuItemClick(RoboMenuItem(ViewIds.menuSave))
        // The save result page shows the saved photo; back from it returns to the caller.
        val page = { editor.supportFragmentManager.fragments.filterIsInstance<SaveResultFragment>().singleOrNull() }
        idleUntil { page()?.imageUri != null }
        // Back from the save result page finishes the activity, with saveBack as the exit type.
        editor.onBackPressed()

        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val result = shadowOf(editor).resultIntent
        assertTrue(result.getBooleanExtra("key_go_home", false))
        assertEquals("saveBack", result.getStringExtra("key_go_home_type"))
        // The returned Uri's authority must be MediaStore's, so the photo went through the media
        // provider.
        assertEquals(MediaStore.AUTHORITY, result.data!!.authority)
        // Decoding the Uri back proves that the stored bytes form a readable image.
        val saved = editor.contentResolver.openInputStream(result.data!!)!!.use { BitmapFactory.decodeStream(it) }
        assertNotNull(saved)
    }

    @Test
    fun collageModeLaysTheTwoPhotosIntoTwoCells() {
        val launcher = EditorLaunch.launcher()
        val uris = arrayListOf(png(launcher, "a.png", Color.RED), png(launcher, "b.png", Color.BLUE))
        val editor = start(launcher, uris, "collage")
        assertEquals(EditorCallback.CropMode.Collage, editor.layoutMode)
        idleUntil { editor.zoomTool != null }
        // The cast fails with ClassCastException if collage mode builds some other zoomTool.
        val collage = editor.zoomTool as EditState

        // Each cell writes the photo it shows.
        val json = StringWriter().also { collage.serialize(JsonWriter(it)) }.toString()
        // Counts the quoted "IMAGE" token in the serialized JSON; each of the two cells writes
        // one.
        assertEquals(2, Regex("\"IMAGE\"").findAll(json).count())
        assertTrue(json.contains(uris[0].toString()) && json.contains(uris[1].toString()))
    }

    /**
     * SAVE in each multi-photo mode, tapped on a phone's screen, writes the picture its layers
     * show (every photo in it, at the shown frame's shape) and hands its Uri to the result page.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun saveInEachMultiPhotoModeWritesTheLayeredPictureAsShown() {
        MediaFixtures.setUp(RuntimeEnvironment.getApplication())
        val colors = listOf(Color.RED, Color.BLUE, Color.GREEN)
        // Each mode is paired with its photo count; splicing takes three photos, so colors needs
        // three entries.
        for ((mode, count) in listOf("collage" to 2, "free" to 2, "poster" to 2, "splicing" to 3)) {
            val launcher = EditorLaunch.launcher()
            // File names come from the mode and the index, for example poster0.png and
            // poster1.png; photo i gets colors[i].
            val editor = start(launcher, ArrayList((0 until count).map { png(launcher, "$mode$it.png", colors[it]) }), mode)
            val view = editor.findViewById<EditorView>(ViewIds.editor_view)
            // The poster's template tints the shown picture: its photos are looked for in its cells as its layer draws them.
            val cells = { (editor.itemProvider as PosterLayer).run { Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) } } }
            idleUntil { (if (mode == "poster") cells() else view.finalBitmap).run { colors.take(count).all { c -> hasColor(c) } } }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the save button's 500 ms throttle
            screen(editor, "editor-$mode-before-save")
            // Captured before the save tap, so it is the picture the user saw.
            val shown = view.finalBitmap
            tap(editor, editor.findViewById<View>(ViewIds.menuSave))
            val page = { editor.supportFragmentManager.fragments.filterIsInstance<SaveResultFragment>().singleOrNull() }
            idleUntil { page()?.imageUri != null }

            val saved = editor.contentResolver.openInputStream(page()!!.imageUri!!)!!.use { BitmapFactory.decodeStream(it) }
            // The aspect ratios must match within 0.01; for example, a shown 1080 x 1080 picture
            // and a saved 2048 x 2048 file both give 1.0.
            assertEquals(mode, 1f * shown.width / shown.height, 1f * saved.width / saved.height, 0.01f)
            // Scaling the saved image to the shown size lets the same x, y compare both.
            val sample = Bitmap.createScaledBitmap(saved, shown.width, shown.height, true)
            // Points of a 7 x 7 grid away from any edge of the shown picture are alike in both.
            for (x in (1..7).map { shown.width * it / 8 }) for (y in (1..7).map { shown.height * it / 8 }) {
                val expected = shown.getPixel(x, y)
                // Skips any point where a colour change lies within 4 px horizontally or
                // vertically, so cell borders and scaling blur are not compared.
                if ((-4..4).any { shown.getPixel(x + it, y) != expected || shown.getPixel(x, y + it) != expected }) continue
                val actual = sample.getPixel(x, y)
                // Each channel may differ by at most 15, looser than the single-mode check because
                // the saved picture is rescaled.
                assertTrue("$mode at $x, $y: ${Integer.toHexString(expected)} ${Integer.toHexString(actual)}", listOf(16, 8, 0).all { Math.abs((expected shr it and 255) - (actual shr it and 255)) < 16 })
            }
            // The poster's template tints its cells; the photos of the other modes keep their colours.
            if (mode != "poster") colors.take(count).forEach { assertTrue(mode, saved.hasColor(it)) }
        }
    }
}
