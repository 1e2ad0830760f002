package com.fenvaro.camera5

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.module.LibraryGlideModule
import loader.StickerLoaderFactory
import poster.StickerItem

/**
 *@description 自定义stickerItem的glide
 */
class StickerModel : LibraryGlideModule() {
    override fun registerComponents(
        context: Context,
        glide: Glide,
        registry: Registry
    ) {
        super.registerComponents(context, glide, registry)
        val loaderFactory = StickerLoaderFactory(context)
        // Lets Glide decode a StickerItem model into a Drawable through this factory. The super
        // call keeps the base module's registrations.
        registry.append(StickerItem::class.java, Drawable::class.java, loaderFactory)
    }
}
