/*
 * Crops and transforms bitmaps built pixel by pixel, so each check reads back a known colour. A
 * crop keeps only the chosen rectangle, horizontal mirroring swaps the halves, and a 90°
 * straighten turns the image clockwise.
 */
package app.crop

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropParameterTest {
    /** 4x2: left half red, right half blue. */
    private fun source(): Bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).apply {
        for (x in 0 until 4) for (y in 0 until 2) setPixel(x, y, if (x < 2) Color.RED else Color.BLUE)
    }

    @Test
    fun cropKeepsTheChosenPartAndMirrorSwapsSides() {
        val crop = CropParameter()
        // The first rectangle is the whole 4x2 image and the second is the kept part, the left 2x2
        // square, which is all red.
        crop.setBounds(RectF(0f, 0f, 4f, 2f), RectF(0f, 0f, 2f, 2f))
        val left = crop.cropBitmap(source(), true)!!
        assertEquals(2, left.width)
        assertEquals(2, left.height)
        // (1, 1) is the crop's bottom-right pixel and comes from source column 1, which is still
        // in the red half.
        assertEquals(Color.RED, left.getPixel(1, 1))

        val mirrored = CropParameter(mirror = MirrorMode.HORIZONTAL)
        mirrored.setBounds(RectF(0f, 0f, 4f, 2f), RectF(0f, 0f, 4f, 2f))
        // With the crop covering the whole image, only the mirror acts: source column 3 (blue)
        // lands at x 0, and column 0 (red) lands at x 3.
        val flipped = mirrored.cropBitmap(source(), true)!!
        assertEquals(4, flipped.width)
        assertEquals(Color.BLUE, flipped.getPixel(0, 0))
        assertEquals(Color.RED, flipped.getPixel(3, 1))
    }

    @Test
    fun straightenTurnsTheImageClockwise() {
        // top row red, bottom row blue
        val src = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until 4) { setPixel(x, 0, Color.RED); setPixel(x, 1, Color.BLUE) }
        }
        val out = CropParameter(straighten = 90f).cropBitmap(src, false)!!
        // the turned 2x4 image stands in the middle of the fitted frame: its top is now on the right
        assertEquals(Color.RED, out.getPixel(out.width / 2, out.height / 2))
        // One pixel left of the centre falls in the former bottom row, which is blue.
        assertEquals(Color.BLUE, out.getPixel(out.width / 2 - 1, out.height / 2))
    }
}
