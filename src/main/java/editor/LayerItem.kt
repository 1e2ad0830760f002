/*
 * A mutable record pairing an icon, an optional bitmap, visibility flags, a layer, a sticker
 * element and an index.
 */
package editor

import android.graphics.Bitmap
import app.cutout.sticker.StickerCallback
import common.util.Layer

class LayerItem<T>(
    var icon: T,
    var bitmap: Bitmap?,
    var isShowClose: Boolean,
    var isShowOrHide: Boolean,
    var layer: Layer<*, *>?,
    var element: StickerCallback<*> ,
    var index:Int
)
