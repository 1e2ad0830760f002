/*
 * A Float predicate that returns true for every input value.
 */
package com.fenvaro.camera.ui

object AlwaysTrueFloat : (Float) -> Boolean {
    override fun invoke(value: Float): Boolean = true
}
