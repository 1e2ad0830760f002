/*
 * Registers with Glide a loader that turns Thumbnail models into Bitmaps.
 */
package thumbnail

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import com.fenvaro.photos.gallery.simple.widget.video.frame.Thumbnail

@GlideModule
class ThumbnailGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // The parent's registerComponents runs before the Thumbnail factory is passed to
        // registry.append.
        super.registerComponents(context, glide, registry)
        // append adds the factory after any loaders already registered for Thumbnail, so those are
        // tried first.
        registry.append(Thumbnail::class.java, Bitmap::class.java,
            ThumbnailLoaderFactory(context)
        )
    }
}
