package com.fenvaro.camera.ui

/**
 * No-op consumer of a [BottomState].
 */
internal object NoOpStateConsumer : (BottomState) -> Unit {
    /**
     * Ignores the state, so passing this never changes the bottom state.
     */
    override fun invoke(it: BottomState) {}
}
