/*
 * Lets Glide load StickerItem models. The factory builds a loader, and the loader keys each load
 * and hands it to a fetcher. The fetcher decodes the sticker's local file on the thread Glide
 * calls it on, then reports either the drawable or a failure.
 */
package loader

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import poster.StickerItem
import java.io.FileNotFoundException

/**
 * Loads a sticker's drawable from the file it was downloaded to.
 */
class StickerLoaderFactory(private val context: Context) : ModelLoaderFactory<StickerItem, Drawable> {

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<StickerItem, Drawable> =
        StickerLoader(context)

    override fun teardown() {}

    private class StickerLoader(private val context: Context) : ModelLoader<StickerItem, Drawable> {
        override fun buildLoadData(
            model: StickerItem, width: Int, height: Int, options: Options
        ): ModelLoader.LoadData<Drawable> =
            ModelLoader.LoadData(ObjectKey("${model.localPath}_${model.updateTime}"), StickerFetcher(context, model))

        /**
         * Claims every StickerItem, including ones with no file; those then fail in the fetcher.
         */
        override fun handles(model: StickerItem): Boolean = true
    }

    private class StickerFetcher(
        private val context: Context,
        private val sticker: StickerItem
    ) : DataFetcher<Drawable> {

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Drawable>) {
            val path = sticker.localPath
            // A null path and a file that Drawable.createFromPath cannot decode both give null, so
            // both end in the same FileNotFoundException.
            val drawable = path?.let { Drawable.createFromPath(it) }
            if (drawable != null) {
                callback.onDataReady(drawable)
            } else {
                callback.onLoadFailed(FileNotFoundException("sticker ${sticker.name} has no file at $path"))
            }
        }

        override fun cleanup() {}

        override fun cancel() {}

        override fun getDataClass(): Class<Drawable> = Drawable::class.java

        override fun getDataSource(): DataSource = DataSource.LOCAL
    }
}
