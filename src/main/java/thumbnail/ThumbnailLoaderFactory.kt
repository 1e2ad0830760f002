/*
 * Glide factory that builds a ThumbnailModelLoader bound to the given context.
 */
package thumbnail

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.fenvaro.photos.gallery.simple.widget.video.frame.Thumbnail

class ThumbnailLoaderFactory(private val context: Context) :
    ModelLoaderFactory<Thumbnail, Bitmap> {

    /**
     * The multiFactory is not consulted; each call returns a new loader sharing this factory's
     * context.
     */
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<Thumbnail, Bitmap> =
        ThumbnailModelLoader(context)

    /**
     * Nothing to release, since the factory keeps only the context.
     */
    override fun teardown() {}
}
