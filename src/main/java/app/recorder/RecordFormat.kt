package app.recorder

/**
 * The frames the recorder takes in: their pixel format, size and rate.
 */
class RecordFormat(
    private val pixelFormat: Int,
    private val width: Int,
    private val height: Int,
    private val frameRate: Int = 30,
) {
    fun pixelFormat(): Int = pixelFormat
    fun width(): Int = width
    fun height(): Int = height
    fun frameRate(): Int = frameRate
}
