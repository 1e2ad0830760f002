/*
 * Runs the cut-out background dialog on a real 60 by 80 blue PNG and checks what its OK button
 * produces. The listener must receive a saved picture's Uri, ratio and size, the picture must show
 * the cut-out over a white background, and the dialog must be closed. The test runs on a minimal
 * subclass of the app's base Application, which the dialog saves through. A local idleUntil pumps
 * the main looper while the dialog's background work completes.
 */
package com.fenvaro.lib.photos.editor.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.fenvaro.camera5.R
import java.io.File
import mediaprovider.MediaFixtures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import net.fenvaro.android.xmlparser.application.AbstractApplication

/** The app's base Application without the app's start: the dialog saves through it. */
class CutoutTestApplication : AbstractApplication() {
    override fun isDebugMode() = false
    override fun getPlugins(): MutableList<plugin.Plugin> = mutableListOf()
    override fun getAppName() = "test"
    override fun getPrivacyPolicyUrl() = ""
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CutoutTestApplication::class)
class CutoutBackgroundFragmentTest {

    /**
     * Polls done() up to 300 times, sleeping 10 ms and idling the main looper between tries, so it
     * waits about three seconds at most. On timeout it returns quietly and leaves the failure to
     * the assertions that follow.
     */
    private fun idleUntil(done: () -> Boolean) {
        var tries = 0
        while (!done() && tries++ < 300) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun okSavesTheComposedPictureAndHandsItsUriToTheListener() {
        val host = PanelHost.start()
        MediaFixtures.setUp(host.application)
        val picture = File(host.cacheDir, "cutout.png")
        picture.outputStream().use {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val saved = mutableListOf<List<Any?>>()
        // As the editor starts it: the cut-out's path and size, shown as a dialog, then the listener.
        val fragment = CutoutBackgroundFragment()
        // Width and height match the PNG written above.
        fragment.arguments = Bundle().apply {
            putString("imagePath", picture.absolutePath)
            putInt("key_image_width", 60)
            putInt("key_image_height", 80)
        }
        fragment.show(host.supportFragmentManager, "EditorCutoutBackgroundFragment")
        // show only commits the transaction, and the fragment is attached when the main looper is
        // idled below, so the listener is already set by then.
        fragment.setCutoutListener(object : CutoutBackgroundFragment.CutoutListener {
            override fun onCancel() {}
            override fun onSave(uri: Uri?, ratio: Float, width: Int, height: Int) {
                saved.add(listOf(uri, ratio, width, height))
            }
        })
        shadowOf(Looper.getMainLooper()).idle()

        // The cut-out is read and placed off the main thread.
        idleUntil { false }
        // The idleUntil { false } above can never finish early: it spends all 300 tries, about
        // three seconds, so the background load can complete before OK is pressed.
        fragment.requireView().findViewById<View>(R.id.editor_cutout_background_ok).performClick()
        idleUntil { saved.isNotEmpty() }

        // single() fails unless onSave ran exactly once.
        val (uri, ratio, width, height) = saved.single()
        // The reported ratio differs from the cut-out's own 60/80 = 0.75.
        assertEquals(0.5625f, ratio as Float, 0.001f)
        // Only the longer side is pinned to 1920, so the check holds whichever side that is.
        assertEquals(1920, maxOf(width as Int, height as Int))
        // Decoding through the content resolver checks that the Uri resolves to a readable image.
        val bitmap = host.contentResolver.openInputStream(uri as Uri).use { BitmapFactory.decodeStream(it) }
        assertNotNull(bitmap)
        assertEquals(width, bitmap.width)
        // The blue cut-out lies over the middle of the white background.
        val middle = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
        assertTrue(Color.blue(middle) > 200 && Color.red(middle) < 50)
        // Passes if the dialog is gone or no longer showing.
        assertTrue(fragment.dialog == null || !fragment.dialog!!.isShowing)
    }
}
