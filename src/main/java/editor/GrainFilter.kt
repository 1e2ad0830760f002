/*
 * A FilterItem subclass that adds grain amount and size, a display name and text and icon resource
 * ids.
 */
package editor

import android.util.JsonWriter
import app.filter.FilterItem
import app.imageprocess.ImageProcess.FilterType

class GrainFilter(
    filterId: FilterType,
    intensity: Float,
    maxValue: Float,
    minValue: Float,
    var textId:Int,
    var iconId:Int,
    var iconSelectId:Int,
    var grainAmount: Float,
    var grainSize: Float,
    var name:String
) : FilterItem(filterId, intensity, maxValue, minValue) {
    /**
     * The no-argument form gives ORIGINAL type, intensity 0, range 0 to 1, zero ids and an empty
     * name.
     */
    constructor() : this(FilterType.ORIGINAL, 0f, 1f, 0f,0,0,0, 0f,0f,"")
    override fun writeParameters(writer: JsonWriter?) {

    }
}
