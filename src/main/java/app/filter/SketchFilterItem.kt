/*
 * Settings of a sketch-style filter: scalar options plus a CurvesItem. writeParameters emits them
 * under "PARAMETER" for FilterItem.writeFilter, and readParameters reads the same keys back from a
 * fastjson object. The `type` field is neither written nor read, so it does not survive a round
 * trip. copy produces a duplicate whose curve arrays are separate from this item's.
 */
package app.filter

import android.util.JsonWriter
import app.imageprocess.ImageProcess
import com.alibaba.fastjson.JSONObject

class SketchFilterItem(
    filterId: ImageProcess.FilterType,
    intensity: Float,
    maxValue: Float,
    minValue: Float,
    var lut: Int,
    var useSketch: Boolean,
    var colorSketch: Boolean,
    var radius: Float,
    var gradientRadius: Float,
    var touchX: Float,
    var touchY: Float,
    var grainSize: Float,
    var amountSize: Float,
    var curvesItem: CurvesItem,
    var type: Float
) : FilterItem(
    filterId, intensity, maxValue, minValue
) {

    /**
     * The defaults use a 0..100 intensity range and touch coordinates of -1.
     */
    constructor(): this(
        ImageProcess.FilterType.ORIGINAL,0.0f, 100.0f, 0.0f,
        0, false, false, 0.0f, 0.0f,
        -1.0f, -1.0f, 0.0f, 0.0f, CurvesItem(), 0.0f
    )

    override fun writeParameters(writer: JsonWriter?) {
        // The writer must not be null, and it must already be inside the object opened by
        // writeFilter, because this writes a name/value pair.
        writer!!.name("PARAMETER")
        writer.beginObject()
        writer.name("filterId")
        writer.value(filterId.id)
        writer.name("intensity")
        writer.value(intensity)
        writer.name("maxValue")
        writer.value(maxValue)
        writer.name("minValue")
        writer.value(minValue)
        writer.name("Lut")
        writer.value(lut)
        writer.name("useSketch")
        writer.value(useSketch)
        writer.name("colorSketch")
        writer.value(colorSketch)
        writer.name("radius")
        writer.value(radius)
        writer.name("gradientRadius")
        writer.value(gradientRadius)
        writer.name("touchX")
        writer.value(touchX)
        writer.name("touchY")
        writer.value(touchY)
        writer.name("grainSize")
        writer.value(grainSize)
        writer.name("amountSize")
        writer.value(amountSize)
        // The curve object written next becomes the value of the "curve" key.
        writer.name("curve")
        //写入曲线
        curvesItem.writeJson(writer)
        writer.endObject()
    }

    fun readParameters(jObject: JSONObject?) {
        // The filter type is stored as its numeric id and mapped back through ImageProcess.fromId,
        // unlike writeFilter, which writes the enum name.
        val longValue = jObject!!.getLongValue("filterId")
        filterId = ImageProcess.fromId(longValue)
        // fastjson's getFloatValue and getBooleanValue yield 0 and false for missing keys.
        intensity = jObject.getFloatValue("intensity")
        maxValue = jObject.getFloatValue("maxValue")
        minValue = jObject.getFloatValue("minValue")
        lut = jObject.getIntValue("Lut")
        useSketch = jObject.getBooleanValue("useSketch")
        colorSketch = jObject.getBooleanValue("colorSketch")
        radius = jObject.getFloatValue("radius")
        gradientRadius = jObject.getFloatValue("gradientRadius")
        touchX = jObject.getFloatValue("touchX")
        touchY = jObject.getFloatValue("touchY")
        grainSize = jObject.getFloatValue("grainSize")
        amountSize = jObject.getFloatValue("amountSize")
        // Curves load into the existing curvesItem, so channels missing from the JSON keep their
        // old values. If "curve" itself is absent, the null passed to the non-null parameter
        // throws a NullPointerException.
        val jsonObject = jObject.getJSONObject("curve")
        curvesItem.loadFromJson(jsonObject);
    }

    /** An item with the same settings, which can change without changing this one. */
    fun copy(): SketchFilterItem = SketchFilterItem(filterId, intensity, maxValue, minValue, lut, useSketch,
        colorSketch, radius, gradientRadius, touchX, touchY, grainSize, amountSize, curvesItem.run {
            // Cloning the arrays stops edits to the copy's curves from reaching this item. The
            // colors are plain ints and are copied by value.
            CurvesItem(r?.clone(), g?.clone(), b?.clone(), curveRGBColor, curveRedColor, curveGreenColor, curveBlueColor)
        }, type)

    companion object
}
