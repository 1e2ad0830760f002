/*
 * Holds mutable enabled and active flags and a timestamp initialized from
 * timing.Timestamp.initial().
 */
package com.fenvaro.camera.ui

class CameraToggleState {
    var enabled: Boolean = false
    var active: Boolean = false
    var lastUpdateTime: Long = timing.Timestamp.initial()
}
