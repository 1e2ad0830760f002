package com.fenvaro.lib.photos.editor

import android.app.Activity
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import app.editor.EditorCallback
import app.layer.SingleImageLayer
import com.fenvaro.lib.photos.editor.view.FilterPanelFragment
import com.fenvaro.photos.imageprocs.ProcessingService
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditorActivityTest {

    private lateinit var uri: Uri

    /** Starts the editor in single mode on a 60 x 40 red photo, as the builder sends it. */
    private fun startSingle(): PhotoEditorActivity {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        val file = File(launcher.cacheDir, "single.png")
        file.outputStream().use {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        uri = Uri.fromFile(file)
        EditorConfig.EditorBuilder(launcher).setImageUris(arrayListOf(uri)).setRequestCode(121)
            .setEditorType("single").build().start()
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
        val deadline = System.currentTimeMillis() + 10_000
        while (layer.resultBitmap == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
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
}
