/*
 * Places two photos through a free splicing layer on a 100x100 canvas. The layer gets the image
 * uris first, then an item set whose infos give each photo's centre in percent of the canvas and
 * an angle of 0, so nothing is turned. Each child then receives its bitmap through accept before
 * the host draws. The pixels at the two centres show the photos' colours, and the two other
 * corners stay black.
 */
package app.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import app.cutout.sticker.FreeItem
import app.item.ItemInfo
import app.resources.EditorConfig
import editor.history.EditItem
import model.ItemSet
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FreeSplicingLayerTest {
    @Test
    fun eachPhotoIsPlacedWhereTheLayoutPutsIt() {
        val context = RuntimeEnvironment.getApplication()
        val host = EditorConfig(context)
        val layer = FreeSplicingLayer(context, host)
        host.addLayer(layer)
        host.onFrameChanged(true, 100f, 100f, 1f, 0f, true)
        layer.setImages(listOf(Uri.parse("file:///a.png"), Uri.parse("file:///b.png")))
        // the layout puts the first photo's centre at 25% of the canvas, the second's at 75%
        layer.setItemSet(ItemSet().apply { infos = listOf(ItemInfo(25f, 25f, 0f), ItemInfo(75f, 75f, 0f)) })

        val colours = listOf(Color.RED, Color.BLUE)
        // Children are matched to colours by index, so the first uri's item is drawn red and the
        // second blue.
        layer.children.forEachIndexed { i, item: FreeItem ->
            val image = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).apply { eraseColor(colours[i]) }
            item.accept(EditItem(null).apply { bitmap = image })
        }

        val out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        host.draw(Canvas(out))
        assertEquals(Color.RED, out.getPixel(25, 25))
        assertEquals(Color.BLUE, out.getPixel(76, 76))
        // (80, 20) and (20, 80) lie away from both centres, so no photo covers them and the black
        // background shows.
        assertEquals(Color.BLACK, out.getPixel(80, 20))
        assertEquals(Color.BLACK, out.getPixel(20, 80))
    }
}
