/*
 * A mutable record of an id, a position, a path and a SketchFilterItem.
 */
package editor

import app.filter.SketchFilterItem

class MediaSource(
    var id: kotlin.Int = -1,
    var position: kotlin.Int = 0,
    var path: String = "",
    var parameter: SketchFilterItem = SketchFilterItem()
)
