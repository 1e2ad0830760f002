/*
 * Runs FinalImageTask.doInBackground on a worker thread and checks that it replays an EditHistory
 * onto the image behind a file uri. Each test writes a small PNG and records an ORIGIN step and a
 * brightness TUNE step; the first test also adds a horizontal mirror and a project crop. Each
 * wraps one EditResult in an Element group and reads a pixel of the rendered EditItem. Native
 * graphics mode makes setPixel, compression and decoding work on real pixels, so colour values can
 * be asserted.
 */
package common.util

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import app.crop.CropParameter
import app.crop.MirrorMode
import app.filter.SketchFilterItem
import app.imageprocess.ImageProcess
import editor.history.EditHistory
import editor.history.HistoryStep
import editor.history.LayerStack
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FinalImageTaskTest {
    @Test
    fun finalRenderReplaysTheHistoryOntoTheSourceImage() {
        val context = RuntimeEnvironment.getApplication()
        // source: left half red, right half blue
        val file = File(context.cacheDir, "source.png")
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply {
            // Columns 0 to 19 are red (200, 0, 0); columns 20 to 39 are blue.
            for (x in 0 until 40) for (y in 0 until 20) setPixel(x, y, if (x < 20) Color.rgb(200, 0, 0) else Color.BLUE)
        }.compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        val uri = Uri.fromFile(file)

        val history = EditHistory()
        // The ORIGIN step names the file the replay starts from.
        history.addStep(HistoryStep(id = EditHistory.EditTool.ORIGIN, uris = listOf(uri)))
        val bright = SketchFilterItem().apply { filterId = ImageProcess.FilterType.BRIGHTNESS; intensity = 0.5f }
        history.addStep(HistoryStep(id = EditHistory.EditTool.TUNE, lastProcessList = listOf(bright)))
        // Mirroring horizontally moves the blue half to the left, so the left-half crop that
        // follows sees only blue.
        history.addStep(HistoryStep(id = EditHistory.EditTool.CROP, cropParameter = CropParameter(mirror = MirrorMode.HORIZONTAL)))
        // the project's crop keeps the left half
        history.applyParameter(CropParameter().apply { setBounds(RectF(0f, 0f, 2f, 1f), RectF(0f, 0f, 1f, 1f)) })

        val request = EditResult(ParseContext.Extend, 1).apply { setUri(uri); setUseUriSource(true); setMaxSize(64, 64) }
        val group = Element<EditResult>(ParseContext.Extend, uri).apply { add(request) }
        val task = FinalImageTask(context, null, LayerStack(uri), history)
        // Glide's blocking load must not run on the main thread
        val item = Executors.newSingleThreadExecutor().submit<editor.history.EditItem> { task.doInBackground(group) }.get()

        val out = item.bitmap!!
        // tune (+0.1 brightness), then the mirror step, then the project crop of the left half:
        // a square of the brightened blue
        assertEquals(out.width, out.height)
        val px = out.getPixel(out.width / 2, out.height / 2)
        assertEquals(26f, Color.red(px).toFloat(), 3f)
        assertEquals(255f, Color.blue(px).toFloat(), 1f)
    }

    @Test
    fun aBaseStepWithoutUrisRendersTheRequestsOwnImage() {
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.cacheDir, "plain.png")
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        val uri = Uri.fromFile(file)
        val history = EditHistory()
        // Empty uris here, so the render has to take its image from the request's own uri.
        history.addStep(HistoryStep(id = EditHistory.EditTool.ORIGIN, uris = emptyList()))
        val bright = SketchFilterItem().apply { filterId = ImageProcess.FilterType.BRIGHTNESS; intensity = 0.5f }
        // Here the filter sits in processList, where the first test used lastProcessList.
        history.addStep(HistoryStep(id = EditHistory.EditTool.TUNE, processList = listOf(bright)))
        val request = EditResult(ParseContext.Extend, 1).apply { setUri(uri); setUseUriSource(true); setMaxSize(64, 64) }
        val group = Element<EditResult>(ParseContext.Extend, uri).apply { add(request) }
        val task = FinalImageTask(context, null, LayerStack(uri), history)
        val item = Executors.newSingleThreadExecutor().submit<editor.history.EditItem> { task.doInBackground(group) }.get()

        val px = item.bitmap!!.getPixel(10, 10)
        // The picture is all blue and 20×20, and this is its centre; a red near 26 shows the
        // brightness step ran on the request's image.
        assertEquals(26f, Color.red(px).toFloat(), 3f)
    }
}
