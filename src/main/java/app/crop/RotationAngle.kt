/*
 * Fixed quarter-turn rotations, each giving its angle in degrees through value().
 */
package app.crop

enum class RotationAngle (private val mValue: Int) {
    ZERO(0), NINETY(90), ONE_EIGHTY(180), TWO_SEVENTY(270);

    fun value(): Int {
        return mValue
    }

    companion object
}
