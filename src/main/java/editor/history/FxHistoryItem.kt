/*
 * Records a filter edit: filter type, list position, detail position and parameters. The no-arg
 * form uses detail position -1.
 */
package editor.history

import app.filter.SketchFilterItem
import app.imageprocess.ImageProcess

class FxHistoryItem(
    var id: ImageProcess.FilterType?,
    var position: Int,
    var detailPosition: Int,
    var gpuParameter: SketchFilterItem?
) {
    constructor() : this(null, 0, -1, null)
}
