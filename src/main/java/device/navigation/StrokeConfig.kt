package device.navigation

import android.content.res.Resources
import app.resources.ArrayResIds
import editor.BackgroundItem

/**
 * The cut-out stroke styles as the background panel lists them, one per entry of DeviceConfig's
 * stroke arrays: the type is the position, the paint style its ordinal, the icon its size image.
 */
object StrokeConfig {
    val strokeTypes: IntArray
        get() = IntArray(DeviceConfig.getStrokeWidths().size) { it }

    val paintStyles: IntArray
        get() = DeviceConfig.getPaintStyles().map { it.ordinal }.toIntArray()

    val strokeIcons: IntArray
        get() = DeviceConfig.getSizeAttrs()

    /**
     * One BackgroundItem per stroke type, with its colour name and colour position from the
     * editor_stroke_color / editor_stroke_position arrays (read at the same index as strokeTypes,
     * so each needs at least as many entries). Only the item of the default type starts selected.
     */
    fun strokeItems(resources: Resources): List<BackgroundItem> {
        val strokeColors = resources.getStringArray(ArrayResIds.editorStrokeColor)
        val strokePositions = resources.getIntArray(ArrayResIds.editorStrokePosition)
        val strokeTypes = strokeTypes
        val paintStyles = paintStyles
        val strokeIcons = strokeIcons
        val items = ArrayList<BackgroundItem>()
        for (i in strokeTypes.indices) {
            val strokeItem = BackgroundItem()
            strokeItem.strokeType = strokeTypes[i]
            strokeItem.strokeColor = -1
            strokeItem.paintStyle = paintStyles[i]
            strokeItem.index = i
            strokeItem.colorName = strokeColors[i]
            strokeItem.isCustom = false
            strokeItem.iconId = strokeIcons[i]
            strokeItem.strokePosition = strokePositions[i]
            strokeItem.isSelected = i == DEFAULT_TYPE
            items.add(strokeItem)
        }
        return items
    }

    /** The stroke type a new cut-out starts with: the first. */
    const val DEFAULT_TYPE = 0
}
