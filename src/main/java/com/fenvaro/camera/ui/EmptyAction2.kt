/*
 * A second file-private no-op callback, which likewise does nothing when invoked.
 */
package com.fenvaro.camera.ui

private object EmptyAction2 : () -> Unit {
    override fun invoke() {

    }
}
