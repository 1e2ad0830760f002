/*
 * Glide model loader that pairs each Thumbnail with a cache key and a ThumbnailFetcher that
 * decodes it.
 */
package thumbnail

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import com.fenvaro.photos.gallery.simple.widget.video.frame.Thumbnail

class ThumbnailModelLoader(private val context: Context) :
    ModelLoader<Thumbnail, Bitmap> {

    override fun buildLoadData(
        model: Thumbnail, width: Int, height: Int, options: Options
    ): ModelLoader.LoadData<Bitmap> {

        val uri = model.uri
        val timeUs = model.timeUs
        // The key is built from uri and time alone. For example, timeUs 1500000 yields
        // "<uri>_1500000", so the same frame of the same video maps to one cached entry.
        val cacheKey = "${uri}_$timeUs"
        val key = ObjectKey(cacheKey)

        val fetcher = ThumbnailFetcher(context, model)
        return ModelLoader.LoadData(key, fetcher)
    }

    /**
     * Accepts every Thumbnail model.
     */
    override fun handles(model: Thumbnail): Boolean = true
}
