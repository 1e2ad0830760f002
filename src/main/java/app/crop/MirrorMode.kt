/*
 * Four flip modes, each tied to a one-letter char that serialized parameters use. fromChar maps
 * the letter back and returns null for any other char.
 */
package app.crop

enum class MirrorMode
    (value: Char) {
    NONE('N'), VERTICAL('V'), HORIZONTAL('H'), BOTH('B');

    fun value(): Char {
        return this.value
    }

    // Starts as 'N'; the init block below then stores the constructor's letter.
    var value: Char = 'N'

    companion object {
        fun fromChar(value: Char): MirrorMode? {
            if (value == 'N') {
                return NONE
            } else if (value == 'V') {
                return VERTICAL
            } else if (value == 'H') {
                return HORIZONTAL
            } else if (value == 'B') {
                return BOTH
            }
            return null
        }
    }

    init {
        this.value = value
    }
}
