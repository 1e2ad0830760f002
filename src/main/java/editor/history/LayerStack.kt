package editor.history

import android.net.Uri
import android.util.JsonWriter
import common.request.Request
import common.util.BitmapConsumer
import common.util.EditResult
import common.util.Element
import json.JsonSerializable

/**
 * The edits made to one image: the items its requests produced, oldest first, and its history
 * steps. Layers that show the image are added with addLayer and receive each new item.
 */
class LayerStack(val uri: Uri?) : JsonSerializable<Void> {
    val items: MutableList<EditItem> = ArrayList()
    val steps: MutableList<HistoryStep> = ArrayList()
    private val layers: MutableList<Any> = ArrayList()

    fun addLayer(layer: Any) {
        if (!layers.contains(layer)) layers.add(layer)
    }

    /** An item for the request; it is a new source when the request's uri is not this stack's. */
    fun create(element: Element<*>, uri: Uri?): EditItem = EditItem(element, uri != null && uri != this.uri)

    fun createLayerData(request: Request, uri: Uri?): EditItem =
        EditItem(request, uri != null && uri != this.uri)

    @Suppress("UNCHECKED_CAST")
    fun setLayerData(item: EditItem) {
        items.add(item)
        for (layer in layers) {
            (layer as? BitmapConsumer<EditItem>)?.accept(item)
        }
    }

    /** Drops the newest item. */
    fun undo() {
        if (items.isNotEmpty()) items.removeAt(items.size - 1)
    }

    /** Writes "PRESETS": the edit requests of the items, oldest first. */
    override fun serialize(writer: JsonWriter) {
        writer.name("PRESETS")
        writer.beginArray()
        for (item in items) {
            val request = item.request
            if (request is EditResult) {
                request.serialize(writer)
            } else if (request is Element<*>) {
                for (child in request) {
                    if (child is EditResult) child.serialize(writer)
                }
            }
        }
        writer.endArray()
    }
}
