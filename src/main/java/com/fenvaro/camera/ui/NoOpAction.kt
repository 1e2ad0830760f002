/*
 * A single shared object, so every use passes the same handler instance.
 */
package com.fenvaro.camera.ui

/**
 * No-op `() -> Unit`.
 */
internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
