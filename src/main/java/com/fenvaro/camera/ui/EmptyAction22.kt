/*
 * No-op click action that ignores every invocation and returns Unit.
 */
package com.fenvaro.camera.ui

internal object EmptyAction22 : Function0<Unit> {
  override operator fun invoke(): Unit {
  }
}
