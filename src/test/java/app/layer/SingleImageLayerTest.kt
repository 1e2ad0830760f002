/*
 * Checks that a single-image layer, once its LayerStack hands it a processed bitmap, draws that
 * bitmap scaled over the whole editor frame. The frame is laid out once before the image arrives
 * and again after it, and the host then draws into a 40x20 bitmap whose pixels are sampled.
 */
package app.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import app.resources.EditorConfig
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
class SingleImageLayerTest {
    @Test
    fun theProcessedPhotoFillsTheEditorFrame() {
        val context = RuntimeEnvironment.getApplication()
        val host = EditorConfig(context)
        val layer = SingleImageLayer(context, host)
        host.addLayer(layer)
        host.onFrameChanged(true, 40f, 20f, 1f, 0f, true)

        // the photo's processed image reaches the layer through its image's stack
        val photo = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).apply {
            // Left two columns red, right two blue, so the halves of the drawn frame can be told
            // apart.
            for (x in 0 until 4) for (y in 0 until 2) setPixel(x, y, if (x < 2) Color.RED else Color.BLUE)
        }
        val stack = LayerStack(Uri.parse("file:///photo.png")).apply { addLayer(layer) }
        stack.setLayerData(EditItem(null).apply { bitmap = photo })
        // A width of 4 shows that setLayerData delivered the photo's bitmap to the layer.
        assertEquals(4, layer.bitmapWidth)
        // the view lays the frame out again for the new image
        host.onFrameChanged(true, 40f, 20f, 1f, 0f, true)

        val out = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        host.draw(Canvas(out))
        // The 4x2 photo has the frame's 2:1 shape, so it scales by 10 to 40x20. Photo columns 0..1
        // land on x 0..19 and columns 2..3 on x 20..39.
        assertEquals(Color.RED, out.getPixel(2, 2))
        assertEquals(Color.RED, out.getPixel(12, 17))
        assertEquals(Color.BLUE, out.getPixel(27, 2))
        assertEquals(Color.BLUE, out.getPixel(38, 18))
    }
}
