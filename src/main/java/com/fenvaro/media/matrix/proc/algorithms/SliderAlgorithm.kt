/*
 * Base for single-slider adjustments. It shares one NativeParams and keeps the last slider value
 * privately.
 */
package com.fenvaro.media.matrix.proc.algorithms

abstract class SliderAlgorithm(key: AlgorithmKey) : Algorithm(key) {
    open val params = NativeParams(nativeHandle)
    private var value = 0.0f
    protected fun setValue(value: Float) {
        this.value = value
    }
}
