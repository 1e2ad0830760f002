/*
 * No-op click action; each invocation has no effect and returns Unit.
 */
package com.fenvaro.camera.ui

internal object EmptyAction1 : Function0<Unit> {
  override operator fun invoke(): Unit {
  }
}
