/*
 * Records a curves edit for a history step: filter parameters, curves item, optional tone-curve
 * array, curves type and selected channel. The no-arg form uses no curves, type -1 and the RGB
 * channel.
 */
package editor.history

import app.filter.SketchFilterItem
import app.filter.CurvesItem
import com.fenvaro.media.matrix.proc.base.CurveEditor.CurveChannel
import com.fenvaro.media.matrix.proc.base.ToneCurve

class CurvesHistoryItem(
    val gpuParameter: SketchFilterItem,
    var curvesItem: CurvesItem,
    var spline: Array<ToneCurve>?,
    var curvesType: Int,
    var curveType: CurveChannel
) {
    constructor() : this(
        SketchFilterItem(),
        CurvesItem(),
        null,
        -1,
        CurveChannel.RGB
    )
}
