package com.fenvaro.camera.ui

internal object IntToIntegerBoxer : (Int) -> Int? {

    /**
     * This is an identity mapping. It never returns null, although the declared type allows it.
     */
    override fun invoke(value: Int): Int = value
}
