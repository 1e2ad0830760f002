package com.fenvaro.lib.photos.editor

import android.app.Activity
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.util.JsonWriter
import android.view.MotionEvent
import android.view.View
import app.editor.EditorCallback
import app.layer.EditState
import app.layer.SingleImageLayer
import app.resources.ViewIds
import com.fenvaro.lib.photos.editor.view.EditorDialog
import com.fenvaro.lib.photos.editor.view.FilterPanelFragment
import com.fenvaro.lib.photos.editor.view.SaveResultFragment
import com.fenvaro.photos.imageprocs.ProcessingService
import java.io.File
import java.io.StringWriter
import java.time.Duration
import mediaprovider.MediaFixtures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditorActivityTest {

    private lateinit var uri: Uri

    private fun png(launcher: Activity, name: String, color: Int): Uri {
        val file = File(launcher.cacheDir, name)
        file.outputStream().use {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return Uri.fromFile(file)
    }

    /** Runs the main looper until [done] holds, for at most 10 s (decoding and saving run off it). */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Starts the editor in single mode on a 60 x 40 red photo, as the builder sends it. */
    private fun startSingle(): PhotoEditorActivity {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        uri = png(launcher, "single.png", Color.RED)
        return start(launcher, arrayListOf(uri), "single")
    }

    private fun start(launcher: Activity, uris: ArrayList<Uri>, type: String): PhotoEditorActivity {
        EditorConfig.EditorBuilder(launcher).setImageUris(uris).setRequestCode(121)
            .setEditorType(type).build().start()
        val intent = shadowOf(launcher).nextStartedActivityForResult.intent

        // The editor binds the processing service; the test hands it the running service's binder.
        val service = Robolectric.buildService(ProcessingService::class.java).create().get()
        shadowOf(launcher.application).setComponentNameAndServiceForBindService(
            ComponentName(launcher, ProcessingService::class.java), service.onBind(null))

        val editor = Robolectric.buildActivity(PhotoEditorActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return editor
    }

    @Test
    fun singleModeOpensThePhotoItWasStartedWith() {
        val editor = startSingle()
        assertEquals(EditorCallback.CropMode.Single, editor.collageMode)
        val layer = editor.transformHost as SingleImageLayer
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
    fun toolStripFilterEntryOpensTheFilterPanel() {
        val editor = startSingle()
        editor.beautyHost.openFilter()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.supportFragmentManager.fragments.any { it is FilterPanelFragment && it.isAdded })
    }

    @Test
    fun backAfterATouchAsksThroughTheExitDialogAndReturnsOk() {
        val editor = startSingle()
        editor.onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        editor.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is EditorDialog && dialog.isShowing)
        dialog.findViewById<View>(ViewIds.dialog_confirm_layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        assertEquals("onBackPressed", shadowOf(editor).resultIntent.getStringExtra("key_go_home_type"))
    }

    @Test
    fun saveWritesThePhotoThroughTheMediaProviderAndReturnsItsUri() {
        MediaFixtures.setUp(RuntimeEnvironment.getApplication())
        val editor = startSingle()
        idleUntil { (editor.transformHost as SingleImageLayer).resultBitmap != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the save button's 500 ms throttle
        editor.onMenuItemClick(RoboMenuItem(ViewIds.menuSave))
        // The save result page shows the saved photo; back from it returns to the caller.
        val page = { editor.supportFragmentManager.fragments.filterIsInstance<SaveResultFragment>().singleOrNull() }
        idleUntil { page()?.imageUri != null }
        editor.onBackPressed()

        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val result = shadowOf(editor).resultIntent
        assertTrue(result.getBooleanExtra("key_go_home", false))
        assertEquals("saveBack", result.getStringExtra("key_go_home_type"))
        assertEquals(MediaStore.AUTHORITY, result.data!!.authority)
        val saved = editor.contentResolver.openInputStream(result.data!!)!!.use { BitmapFactory.decodeStream(it) }
        assertNotNull(saved)
    }

    @Test
    fun collageModeLaysTheTwoPhotosIntoTwoCells() {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        val uris = arrayListOf(png(launcher, "a.png", Color.RED), png(launcher, "b.png", Color.BLUE))
        val editor = start(launcher, uris, "collage")
        assertEquals(EditorCallback.CropMode.Collage, editor.collageMode)
        idleUntil { editor.zoomTool != null }
        val collage = editor.zoomTool as EditState

        // Each cell writes the photo it shows.
        val json = StringWriter().also { collage.serialize(JsonWriter(it)) }.toString()
        assertEquals(2, Regex("\"IMAGE\"").findAll(json).count())
        assertTrue(json.contains(uris[0].toString()) && json.contains(uris[1].toString()))
    }
}
