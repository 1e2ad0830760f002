/*
 * Empty generic abstract base; ViewEventHandler extends it with ViewEvent.
 */
package com.fenvaro.camera.ui.viewevent

abstract class EventHandler<T>
