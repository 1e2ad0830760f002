/*
 * Base for a filter's settings. writeFilter wraps a subclass's writeParameters output in one JSON
 * object whose key `name` maps to the filter type's enum name.
 */
package app.filter

import android.util.JsonWriter
import app.imageprocess.ImageProcess

abstract class FilterItem(
    var filterId: ImageProcess.FilterType,
    var intensity: Float,
    var maxValue: Float,
    var minValue: Float
) {

    constructor():this(ImageProcess.FilterType.ORIGINAL, 0.0f, 1.0f, -1.0f)

    abstract fun writeParameters(writer: JsonWriter?)

    fun writeFilter(writer: JsonWriter, name: String?) {

        // An IllegalStateException from the writer is swallowed here, which can leave a partly
        // written object in the stream.
        try {
            writer.beginObject()
            writer.name(name)
            writer.value(filterId.name)
            writeParameters(writer)
            writer.endObject()
        } catch (ex: IllegalStateException) {

        }
    }
}
