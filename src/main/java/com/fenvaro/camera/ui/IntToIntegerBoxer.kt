package com.fenvaro.camera.ui

internal object IntToIntegerBoxer : (Int) -> Int {

    /**
     * This is an identity mapping.
     */
    override fun invoke(value: Int): Int = value
}
