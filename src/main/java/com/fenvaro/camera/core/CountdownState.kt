/*
 * Holds one process-wide counter that reset sets back to zero.
 */
package com.fenvaro.camera.core

object CountdownState {

    private var count: Int = 0

    fun reset() {
        count = 0
    }

}
