package com.fenvaro.camera.ui

/**
 * Another no-op `() -> Unit`.
 */
internal object NoOpActionCopy : () -> Unit {
    /**
     * A separate object from NoOpAction, so the two never compare equal.
     */
    override fun invoke() {}
}
