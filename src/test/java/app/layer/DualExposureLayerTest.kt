/*
 * Renders one overlay sticker through the dual-exposure layer onto a grey picture and reads pixels
 * back. The render helper builds an editor host holding the layer and sizes its frame to the 40x40
 * output. It then adds a sticker element, sets its blend mode and feeds it a red bitmap through
 * the request's consumer. After the optional placement, the host draws everything onto the grey
 * bitmap.
 */
package app.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.cutout.sticker.BitmapSticker
import app.data.StickerData
import app.resources.EditorConfig
import common.util.BitmapConsumer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DualExposureLayerTest {
    private val context = RuntimeEnvironment.getApplication()

    /** A red 20x20 overlay sticker on a 40x40 grey picture, blended with the given mode. */
    private fun render(mode: Int, place: (BitmapSticker) -> Unit = {}): Bitmap {
        val host = EditorConfig(context)
        val layer = DualExposureLayer(context, host)
        host.addLayer(layer)
        // The frame matches the 40x40 output bitmap that the host draws into at the end.
        host.onFrameChanged(true, 40f, 40f, 1f, 0f, true)
        // addElement returns a request whose consumer is the new sticker; its image arrives
        // afterwards through accept.
        val request = layer.addElement(StickerData("overlay.png", 0), false, 40, 40)!!
        val sticker = request.consumer as BitmapSticker
        sticker.setBlendModeIndex(mode)
        val red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        @Suppress("UNCHECKED_CAST")
        (request.consumer as BitmapConsumer<Drawable>).accept(BitmapDrawable(context.resources, red))
        // Placement runs after the image is set, so scale and centre act on the sticker at its
        // final size.
        place(sticker)
        val out = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(128, 128, 128)) }
        host.draw(Canvas(out))
        return out
    }

    @Test
    fun blendModesCombineTheOverlayWithThePicture() {
        // multiply (index 6) draws opaque: red x grey
        val multiply = render(6).getPixel(30, 10)
        // Pixel (30, 10) lies under the overlay. With multiply, red is 255 × 128 / 255 = 128, and
        // green is 0 × 128 = 0.
        assertEquals(128f, Color.red(multiply).toFloat(), 2f)
        assertEquals(0, Color.green(multiply))
        // darken (index 3) keeps the smaller channel, at the overlay's 0xCC alpha
        val darken = render(3).getPixel(30, 10)
        assertEquals(128f, Color.red(darken).toFloat(), 2f)
        // The overlay's 0xCC alpha is 0.8, and green's smaller channel is 0, so green ≈ 128 × 0.2
        // ≈ 25.6.
        assertEquals(128f * (1 - 0xCC / 255f), Color.green(darken).toFloat(), 3f)
        // screen (index 1) lightens: red rises towards 255, green stays
        val screen = render(1).getPixel(30, 10)
        // Screen with red 255 at 0.8 alpha over 128 gives 128 + 127 × 0.8 ≈ 229.6. Screening green
        // 0 leaves 128.
        assertEquals(128 + (255 - 128) * 0xCC / 255f, Color.red(screen).toFloat(), 3f)
        assertEquals(128f, Color.green(screen).toFloat(), 2f)
    }

    @Test
    fun stickerIsDrawnWhereItsTransformPutsIt() {
        // half size, centre moved to (30, 30): the sticker covers 20..40 on both axes
        val out = render(6) { it.applyScale(0.5f, 0.5f, false); it.setCenterTo(30f, 30f) }
        // (35, 35) is inside the moved sticker and shows multiply's dark red. (10, 10) and (35,
        // 10) fall outside 20..40 on at least one axis and stay grey.
        assertEquals(Color.rgb(128, 0, 0), out.getPixel(35, 35))
        assertEquals(Color.rgb(128, 128, 128), out.getPixel(10, 10))
        assertEquals(Color.rgb(128, 128, 128), out.getPixel(35, 10))
    }
}
