/*
 * No-op click action; invoking it does nothing and returns Unit.
 */
package com.fenvaro.camera.ui

internal object EmptyAction0 : Function0<Unit> {
  override operator fun invoke(): Unit {
  }
}
