/*
 * A parameterless callback that does nothing, for places requiring a () -> Unit.
 */
package com.fenvaro.camera.ui

object NoOpAction2 : () -> Unit {
    override fun invoke() = Unit
}
