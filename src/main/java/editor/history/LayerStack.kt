package editor.history

import android.net.Uri
import android.util.JsonWriter
import app.filter.SketchFilterItem
import common.request.Request
import common.util.BitmapConsumer
import common.util.EditResult
import common.util.Element
import common.util.ParseContext
import json.JsonSerializable

/**
 * The edits made to one image: the items its requests produced, oldest first, its history steps
 * and the filters it shows now. Layers that show the image are added with addLayer and receive
 * each new item.
 */
class LayerStack(val uri: Uri?) : JsonSerializable<Void> {
    val items: MutableList<EditItem> = ArrayList()
    val steps: MutableList<HistoryStep> = ArrayList()
    private val layers: MutableList<Any> = ArrayList()

    /** The filters the image shows now, in the order they are applied. */
    var processList: List<SketchFilterItem> = ArrayList()
        private set

    /**
     * Takes in the filters an edit asks for and returns those the image then shows. A history
     * (an undo) brings back its newest step's process list, which carries the settings before
     * it, or none; an edit that resets the process shows its own list; any other edit's filters
     * replace the ones of their type, or are added after them.
     */
    fun process(edit: EditResult): List<SketchFilterItem> {
        val list = ArrayList<SketchFilterItem>()
        if (edit.history.isNotEmpty()) {
            edit.history.lastOrNull { it.processList.isNotEmpty() }?.let { list.addAll(it.processList) }
        } else if (edit.isResetProcess) {
            list.addAll(edit.filters)
        } else {
            list.addAll(processList)
            for (filter in edit.filters) {
                val index = list.indexOfFirst { it.filterId == filter.filterId }
                if (index >= 0) list[index] = filter else list.add(filter)
            }
        }
        processList = list
        return list
    }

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

    /** Writes "PRESETS": one edit request with the filters the image shows now. */
    override fun serialize(writer: JsonWriter) {
        writer.name("PRESETS")
        writer.beginArray()
        EditResult(ParseContext.Extend, APPLY_FILTERS).apply { filters = processList }.serialize(writer)
        writer.endArray()
    }

    private companion object {
        /** EditResult's request type that applies filters. */
        const val APPLY_FILTERS = 2
    }
}
