package com.fenvaro.camera.core

/**
 * What the shutter asks the camera screen to do.
 */
sealed interface Action
