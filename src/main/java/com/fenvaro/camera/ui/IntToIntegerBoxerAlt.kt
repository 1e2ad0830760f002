/*
 * Returns its Int argument unchanged, as a function object.
 */
package com.fenvaro.camera.ui

internal object IntToIntegerBoxerAlt : (Int) -> Int {

    override fun invoke(value: Int): Int = value
}
