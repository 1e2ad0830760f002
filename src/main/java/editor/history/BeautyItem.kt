/*
 * Holds the beauty-edit strengths for a history step; the empty constructor gives a null tool and
 * zeros.
 */
package editor.history

class BeautyItem(
    var id: EditHistory.EditTool?,
    var rosy: Float,
    var brighten: Float,
    val smoothStrength: Float
) {
    constructor() : this(null, 0f, 0f, 0f)
}
