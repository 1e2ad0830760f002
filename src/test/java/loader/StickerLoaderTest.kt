/*
 * Checks that Glide's registry holds exactly one model loader for StickerItem. Its fetcher must
 * yield a Drawable for a sticker whose localPath is a PNG file written to filesDir. The fetcher is
 * driven by hand with loadData rather than through a Glide request.
 */
package loader

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import poster.StickerItem
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StickerLoaderTest {

    @Test
    fun glideLoadsADownloadedStickerFromItsFile() {
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.filesDir, "cat.png")
        file.outputStream().use {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val sticker = StickerItem(1, "sticker", "cat").apply { localPath = file.path }

        // getModelLoaders throws when no loader is registered for the model's class.
        val loaders = Glide.get(context).registry.getModelLoaders(sticker)
        assertEquals(1, loaders.size)
        var loaded: Drawable? = null
        loaders[0].buildLoadData(sticker, 4, 4, Options())!!.fetcher.loadData(
            Priority.NORMAL,
            object : DataFetcher.DataCallback<Any> {
                override fun onDataReady(data: Any?) {
                    loaded = data as Drawable?
                }

                override fun onLoadFailed(e: Exception) {}
            })
        // Asserted right after loadData returns, so the fetcher must call back on this thread
        // before returning; onLoadFailed leaves loaded null and fails this check.
        assertNotNull(loaded)
    }
}
