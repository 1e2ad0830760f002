/*
 * Keeps a running float total and tests it against a symmetric band of plus or minus threshold,
 * with helpers that shift the total by one threshold. For example, with threshold 0.5,
 * accumulating 0.3 twice gives 0.6, which is above the threshold; subtractThreshold then leaves
 * about 0.1.
 */
package app.media

class DriftTracker {
    var threshold: Float = 0f

    private var accumulated = 0f
    var timestampUs = 0L

    /**
     * Clears the threshold and timestampUs as well as the total.
     */
    fun reset() {
        threshold = 0f
        accumulated = 0f
        timestampUs = 0L
    }

    fun subtractThreshold() {
        accumulated -= threshold
    }

    fun accumulate(value: Float) {
        accumulated += value
    }

    fun addThreshold() {
        accumulated += threshold
    }

    fun isAboveThreshold(): Boolean {
        return accumulated >= threshold
    }

    fun isBelowNegativeThreshold(): Boolean {
        return accumulated <= -threshold
    }
}
