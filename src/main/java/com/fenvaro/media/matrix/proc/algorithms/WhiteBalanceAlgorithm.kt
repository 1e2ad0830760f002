/*
 * White balance slider that sends red and green as wBalanceX and wBalanceY, and never calls
 * setValue.
 */
package com.fenvaro.media.matrix.proc.algorithms

class WhiteBalanceAlgorithm : SliderAlgorithm(AlgorithmKey.BASE_W_BALANCE) {
    fun setWhiteBalance(red: Float, green: Float) {
        params.setFloat("wBalanceX", red)
        params.setFloat("wBalanceY", green)
    }
}
