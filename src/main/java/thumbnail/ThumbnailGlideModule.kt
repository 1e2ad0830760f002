package thumbnail

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.fenvaro.photos.gallery.simple.widget.video.frame.Thumbnail
import w4.c_2

class ThumbnailGlideModule : c_2() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // The parent's registerComponents runs before the Thumbnail factory is passed to
        // registry.d.
        super.registerComponents(context, glide, registry)
        registry.d(Thumbnail::class.java, Bitmap::class.java,
            ThumbnailLoaderFactory(context)
        )
    }
}
