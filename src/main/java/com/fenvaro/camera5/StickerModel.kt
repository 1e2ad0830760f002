package com.fenvaro.camera5

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import loader.StickerLoaderFactory
import poster.StickerItem
import updatePhotoSettings.BaseLayer

/**
 *@description 自定义stickerItem的glide
 */
class StickerModel : BaseLayer() {
    override fun registerComponents(
        context: Context,
        glide: Glide,
        registry: Registry
    ) {
        super.registerComponents(context, glide, registry)
        val loaderFactory = StickerLoaderFactory(context)
        // Lets Glide decode a StickerItem model into a Drawable through this factory. The super
        // call keeps the base layer's registrations.
        registry.d(StickerItem::class.java, Drawable::class.java, loaderFactory)
    }
}
