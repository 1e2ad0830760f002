package com.fenvaro.camera.ui

/**
 * Empty callback; invoking it has no effect.
 */
private object NoOpAction : Function0<Unit> {
    override fun invoke() {}
}
