/*
 * Holds up to three per-channel integer curves (red, green, blue) plus four ARGB colors, and
 * converts the curves to and from JSON. Each curve is stored as an array of {"value": n} objects
 * under the keys "r", "g" and "b". Loading reads through fastjson, and writing goes through
 * Android's streaming JsonWriter in that same shape. A channel that is null or absent is skipped
 * on both sides, and the colors are never serialized.
 */
package app.filter

import android.graphics.Color
import android.util.JsonWriter
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

class CurvesItem(
    var r: IntArray?,
    var g: IntArray?,
    var b: IntArray?,
    var curveRGBColor: Int,
    var curveRedColor: Int,
    var curveGreenColor: Int,
    var curveBlueColor: Int
) {

    /**
     * With no arguments there are no curves, and the four colors are half-transparent (alpha 128)
     * gray, red, green and blue.
     */
    constructor(): this(
        null,
        null,
        null,
        Color.argb(128, 200, 200, 200),
        Color.argb(128, 200, 0, 0),
        Color.argb(128, 0, 200, 0),
        Color.argb(128, 0, 0, 200)
    )

    fun loadFromJson(jObject: JSONObject) {
        //json读取red数据
        val jsonArrayRed: JSONArray? = jObject.getJSONArray("r")
        // A missing "r" key leaves the current red curve as it is rather than clearing it.
        if (jsonArrayRed != null) {
            // The buffer always has 256 slots. Entries beyond the JSON array's length stay 0, and
            // an array with more than 256 entries throws ArrayIndexOutOfBoundsException at index
            // 256.
            val arrayRedOneDim = IntArray(size = 256)
            val size: Int = jsonArrayRed.size
            for (i in 0 until size) {
                val jsonObjectRedValue: JSONObject = jsonArrayRed.getJSONObject(i)
                // fastjson's getIntValue yields 0 when "value" is absent.
                val value = jsonObjectRedValue.getIntValue("value")
                arrayRedOneDim[i] = value
            }
            // The channel array is replaced as a whole, so callers holding the old array do not
            // see the new values.
            r = arrayRedOneDim
        }

        //json读取green数据
        val jsonArrayGreen: JSONArray? = jObject.getJSONArray("g")
        if (jsonArrayGreen != null) {
            val arrayGreenOneDim = IntArray(size = 256)
            val size: Int = jsonArrayGreen.size
            for (i in 0 until size) {
                val jsonObjectGreenValue: JSONObject = jsonArrayGreen.getJSONObject(i)
                val value = jsonObjectGreenValue.getIntValue("value")
                arrayGreenOneDim[i] = value
            }
            g = arrayGreenOneDim
        }

        //json读取blue数据
        val jsonArrayBlue = jObject.getJSONArray("b")
        if (jsonArrayBlue != null) {
            val arrayBlueOneDim = IntArray(size = 256)
            val size = jsonArrayBlue.size
            for (i in 0 until size) {
                val jsonObjectBlueValue: JSONObject = jsonArrayBlue.getJSONObject(i)
                val value = jsonObjectBlueValue.getIntValue("value")
                arrayBlueOneDim[i] = value
            }
            b = arrayBlueOneDim
        }
    }

    /**
     * Only the curve arrays are emitted, so a write followed by loadFromJson restores the curves
     * but keeps whatever colors the target already has. A 256-entry red curve becomes 256 one-key
     * objects under "r".
     */
    fun writeJson(writer: JsonWriter) {
        writer.beginObject()
        if (r != null) {
            writer.name("r")
            writer.beginArray()
            for (i in r!!) {
                writer.beginObject()
                writer.name("value")
                writer.value(i)
                writer.endObject()
            }
            writer.endArray()
        }

        if (g != null) {
            writer.name("g")
            writer.beginArray()
            for (i in g!!) {
                writer.beginObject()
                writer.name("value")
                writer.value(i)
                writer.endObject()
            }
            writer.endArray()
        }

        if (b != null) {
            writer.name("b")
            writer.beginArray()
            for (i in b!!) {
                writer.beginObject()
                writer.name("value")
                writer.value(i)
                writer.endObject()
            }
            writer.endArray()
        }
        writer.endObject()
    }
}
