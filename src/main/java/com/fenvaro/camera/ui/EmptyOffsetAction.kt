package com.fenvaro.camera.ui

import s0.p_2

/**
 * A two-argument function that does nothing.
 */
private object EmptyOffsetAction : Function2<p_2, p_2, Unit> {
    override fun invoke(p1: p_2, p2: p_2) {
    }
}
