/*
 * BottomState callback whose invoke ignores its argument and does nothing.
 */
package com.fenvaro.camera.ui

class NoOpReceiverBlock : Function1<BottomState, Unit> {
    override fun invoke(it: BottomState) {
    }
}
