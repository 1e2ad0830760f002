package device.navigation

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
}
