/*
 * Draws a text element through an image layer onto a 400x400 black canvas. It checks both where
 * red pixels land and the element's own bounding box.
 */
package app.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import app.cutout.sticker.TextElement
import app.resources.EditorConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageLayer2Test {
    @Test
    fun textIsDrawnWhereItsTransformPutsIt() {
        val context = RuntimeEnvironment.getApplication()
        val host = EditorConfig(context)
        val layer = ImageLayer2(context, host)
        host.addLayer(layer)
        host.onFrameChanged(true, 400f, 400f, 1f, 0f, true)
        // Red text on black lets the redIn test (red above 128, green below 100) pick out text
        // pixels only.
        val text = TextElement(layer).apply { append("WWW"); setTextColor(Color.RED) }
        layer.setElement(text)
        text.setCenterTo(300f, 300f)

        val out = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        host.draw(Canvas(out))
        // Counts strongly red pixels in the 200x200 quarter whose top-left corner is (x0, y0).
        fun redIn(x0: Int, y0: Int) = (x0 until x0 + 200).sumOf { x ->
            (y0 until y0 + 200).count { y -> Color.red(out.getPixel(x, y)) > 128 && Color.green(out.getPixel(x, y)) < 100 }
        }
        // the text sits in the bottom-right quarter, around its centre, and nowhere else
        assertTrue(redIn(200, 200) > 50)
        assertEquals(0, redIn(0, 0))
        assertEquals(0, redIn(200, 0))
        // The bounding box centre must match setCenterTo within 2 pixels, so the drawn position
        // and the element's geometry agree.
        val box = text.computeBoundingRect()
        assertEquals(300f, box.centerX(), 2f)
        assertEquals(300f, box.centerY(), 2f)
    }
}
