/*
 * Checks that a poster layer split into two path cells draws each cell's processed image clipped
 * to that cell's path. The layer gets a layout and two image URIs, joins the host and is given a
 * 40x20 frame. Each preview request it returns is then treated as an EditResult, and a
 * solid-colour bitmap is fed back through a LayerStack holding the request's PosterItem. Finally
 * the host draws into a bitmap, and pixels are sampled on both sides of the split.
 */
package app.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import app.cutout.sticker.PosterItem
import app.poster.PosterLayout
import app.poster.PosterPath
import app.resources.EditorConfig
import common.util.EditResult
import editor.history.EditItem
import editor.history.LayerStack
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PosterLayerTest {
    @Test
    fun eachCellShowsItsImageInsideItsPath() {
        val context = RuntimeEnvironment.getApplication()
        val host = EditorConfig(context)
        val layer = PosterLayer(context, host)
        // a 100x100 template split into a left and a right half
        layer.setLayout(PosterLayout(7).apply {
            addPath(PosterPath(1, "M0,0 L50,0 L50,100 L0,100 Z", 100, 100))
            addPath(PosterPath(2, "M50,0 L100,0 L100,100 L50,100 Z", 100, 100))
        })
        layer.restoreImages(listOf(Uri.parse("file:///a.png"), Uri.parse("file:///b.png")))
        host.addLayer(layer)
        host.onFrameChanged(true, 40f, 20f, 1f, 0f, true)

        // the preview requests go through processing; each processed image reaches its cell
        val colours = listOf(Color.RED, Color.BLUE)
        // Colours are picked by request order, so the assertions below rely on the first request
        // belonging to the left cell (path 1).
        layer.createPreview().forEachIndexed { i, request ->
            val result = request as EditResult
            val stack = LayerStack(result.uri).apply { addLayer(result.layer as PosterItem) }
            // A solid colour keeps the check independent of how the 10x30 image is scaled or
            // cropped into its cell.
            val image = Bitmap.createBitmap(10, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(colours[i]) }
            stack.setLayerData(EditItem(result).apply { bitmap = image })
        }

        val out = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        host.draw(Canvas(out))
        // Path 1 spans x 0..50 of the 100-wide template, which is 0..20 across the 40-pixel output
        // (50 / 100 * 40 = 20). So x 5 and 18 must be red, and x 22 and 35 must be blue, at
        // heights from 2 to 18 of 20.
        assertEquals(Color.RED, out.getPixel(5, 10))
        assertEquals(Color.RED, out.getPixel(18, 2))
        assertEquals(Color.BLUE, out.getPixel(22, 2))
        assertEquals(Color.BLUE, out.getPixel(35, 18))
    }
}
